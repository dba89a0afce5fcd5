/*
 * Tests the my-scenes flow against the in-process backend. The setup makes two users and three
 * scenes, and links the signed-in user to another user's scene by editing server records directly.
 * The main screen's list button opens a three-tab pager, and the test checks each tab's list. A
 * tab's search button then opens the search page, where the test checks the hot list, a keyword
 * search that opens a scene's homepage, and the search history. Robolectric only records started
 * intents, so the test builds each next activity by hand from the intent the previous one
 * recorded.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATMySceneActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.ui.scene.SearchSceneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyScenesTest {

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    /**
     * Returns the list a tab fragment shows under swipe_target; getView() is null until the
     * fragment's view exists, so calling this earlier throws a NullPointerException.
     */
    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.swipe_target);
    }

    @Test
    public void tabsListFavouriteJoinedAndCreatedScenesAndSearchFindsOne() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Accounts.User other = signedIn("Dora");
        int liked = Scenes.create(other, "读书角落");
        Scenes.create(other, "篮球场");
        Accounts.User me = signedIn("Emil");
        int mine = Scenes.create(me, "咖啡小馆");
        // These edits change the server's records with no API call, so this user counts as liker
        // and member of the other user's first scene before any list loads.
        server.scenes.scene(liked).likers.add(me.id);
        server.scenes.scene(liked).members.add(me.id);

        ATMainActivity main = Scenes.main();
        main.findViewById(R.id.btn_list_scene).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ATMySceneActivity scenes = Robolectric.buildActivity(ATMySceneActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = scenes.findViewById(R.id.swipe_target);
        assertEquals(3, pager.getAdapter().getCount());
        List<Fragment> tabs = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The tabs are read through getItem, so the test relies on it returning the fragments
            // the pager already attached; a fresh fragment would have no view and list() would
            // throw.
            tabs.add(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i));
        }
        // The lists fill asynchronously, so all three must be non-empty before the exact counts
        // below are read.
        waitFor(() -> list(tabs.get(0)).getAdapter().getItemCount() > 0 && list(tabs.get(1)).getAdapter().getItemCount() > 0
                && list(tabs.get(2)).getAdapter().getItemCount() > 0);
        assertEquals(1, list(tabs.get(0)).getAdapter().getItemCount());
        assertEquals(2, list(tabs.get(1)).getAdapter().getItemCount());
        assertEquals(1, list(tabs.get(2)).getAdapter().getItemCount());

        // the hot list's user_no runs above the int range, as the server's sample shows
        BackendServer.Handler hotList = server.handler("/api/scene/hot");
        // The wrapper calls the saved handler and changes only the first entry's user_no, to
        // 20100100213, which is larger than Integer.MAX_VALUE (2147483647); the rest of the answer
        // stays as the server computed it.
        server.route("/api/scene/hot", p -> {
            org.json.JSONObject data = (org.json.JSONObject) hotList.handle(p);
            data.getJSONArray("list").getJSONObject(0).put("user_no", 20100100213L);
            return data;
        });
        tabs.get(1).getView().findViewById(R.id.ate_search).performClick();
        Intent search = shadowOf(scenes).getNextStartedActivity();
        SearchSceneActivity page = Robolectric.buildActivity(SearchSceneActivity.class, search).setup().get();
        RecyclerView hot = page.findViewById(R.id.list_hot_scene);
        // The hot list filling at all shows the long user_no was handled; after that the saved
        // handler is restored, so the keyword search gets unmodified answers.
        waitFor(() -> hot.getAdapter().getItemCount() > 0);
        server.route("/api/scene/hot", hotList);
        EditText input = page.findViewById(R.id.at_input);
        input.setText("咖啡");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView result = page.findViewById(R.id.list_search_result);
        waitFor(() -> result.getAdapter().getItemCount() == 2);
        // RecyclerView makes view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition would return null.
        result.measure(0, 0);
        result.layout(0, 0, 1000, 2000);
        result.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(SceneHomepageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(String.valueOf(mine), home.getStringExtra(SceneHomepageActivity.SCENE_ID));

        // the history, newest first: a quick second tap on a delete removes nothing more
        input.setText("篮球");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.setText("");
        RecyclerView history = page.findViewById(R.id.list_search_history);
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        // Laid out for the same reason as the result list; going from 3 rows to 2 means two taps
        // on one delete button remove exactly one entry.
        assertEquals(3, history.getAdapter().getItemCount());
        View delete = history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_del_history);
        delete.performClick();
        delete.performClick();
        assertEquals(2, history.getAdapter().getItemCount());
    }
}
