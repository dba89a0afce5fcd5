/*
 * Robolectric tests for the list of joined scenes and for the search bar that sits above it. In
 * the first test an owner account creates two scenes and posts two announcements to one of them. A
 * second account is then added to both scenes' member sets directly in the backend's state. The
 * list on the main screen must show both scenes, with an unread badge on the scene that has
 * announcements. Swipe-deleting that row marks it read on the server and leaves one row, and
 * tapping that row opens its announcements. In the second test a scene is joined from its
 * homepage, then found by part of its title and opened from the search results.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.fragment.ATAllSceneFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.ui.user.SearchActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SceneMessagesTest {

    @After
    public void tearDown() {
        // InMemoryNim is cleared after every test so that whatever a test left in it does not
        // carry into the next test.
        InMemoryNim.reset();
    }

    /**
     * Searches the fragment tree depth first and returns the first ATAllSceneFragment it finds, or
     * null if there is none. It only descends into the child managers of fragments that have a
     * host, which are the attached ones.
     */
    private static ATAllSceneFragment find(java.util.List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof ATAllSceneFragment) {
                return (ATAllSceneFragment) fragment;
            }
            ATAllSceneFragment inner = fragment.getHost() == null ? null : find(fragment.getChildFragmentManager().getFragments());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The unread count of the first joined scene, as the backend now answers it. */
    private static int unread(Accounts.User me) {
        try {
            // Reads list[0].msg.unread, so it assumes the backend lists at least one scene. Every
            // failure, including checked JSON and IO exceptions, is rethrown as an unchecked
            // IllegalStateException, so a waitFor condition can call this method directly.
            return Scenes.post(me, "/api/scene/messages", new JSONObject()).getJSONObject("data").getJSONArray("list")
                    .getJSONObject(0).getJSONObject("msg").getInt("unread");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void listsJoinedScenesWithUnreadAndMarksReadOnDelete() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Accounts.User owner = signedIn("Lena");
        int busy = Scenes.create(owner, "热闹广场");
        int quiet = Scenes.create(owner, "安静角落");
        // Two announcements are posted to the busy scene, and the badge assert later expects the
        // text "2" on that row.
        for (int i = 0; i < 2; i++) {
            Scenes.post(owner, "/api/scene/announce/add", new JSONObject().put("scene_id", String.valueOf(busy))
                    .put("content", "今天广场有活动，大家快来" + i));
        }
        // From here on, screens and requests act as the second account, which did not post the
        // announcements.
        Accounts.User me = signedIn("Mats");
        // Membership is written straight into the backend's scene state, with no join request
        // going through the API.
        server.scenes.scene(busy).members.add(me.id);
        server.scenes.scene(quiet).members.add(me.id);

        ATMainActivity main = Scenes.main();
        // The main looper is idled for 300 ms so the main screen's fragments are attached before
        // the tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ATAllSceneFragment messages = find(main.getSupportFragmentManager().getFragments());
        ListView list = messages.getView().findViewById(R.id.lv_all_contacts);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A ListView creates child rows only after a layout pass; without measure and layout,
        // getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("热闹广场", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_badge)).getText().toString());

        // Delete needs two clicks: the swipe action, then the confirm button of the latest
        // ConfirmDialog.
        first.findViewById(R.id.swipe_delete).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm).performClick();
        // The test polls the backend rather than the UI, so it passes only once the server reports
        // the first listed scene's unread count as 0.
        waitFor(() -> unread(me) == 0);
        assertEquals(1, list.getAdapter().getCount());
        // The list is laid out again so that child 0 is rebound to the one row that remains.
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals("安静角落", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // Tapping the remaining row must start ATSceneAnnounceActivity, and the test checks this
        // through the main screen's next started intent.
        row.findViewById(R.id.rl_parent).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ATSceneAnnounceActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void theSearchBarFindsAnEnteredSceneAndOpensItsNotices() throws Exception {
        int id = Scenes.create(signedIn("Nora"), "湖心亭");
        // The second account signs in without being a member, so the scene only becomes its
        // current scene after the join click below.
        signedIn("Otto");
        ATMainActivity main = Scenes.main();
        SceneHomepageActivity.start(main, String.valueOf(id), null);
        // SceneHomepageActivity.start only records an intent under Robolectric, so the homepage is
        // built from that intent by hand.
        SceneHomepageActivity home = Robolectric.buildActivity(SceneHomepageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView name = home.findViewById(R.id.tv_name);
        // The test waits until the homepage shows the title, meaning the scene data has loaded,
        // before it presses join.
        waitFor(() -> "湖心亭".equals(name.getText().toString()));
        home.findViewById(R.id.ll_join_scene).performClick();
        // Joining is confirmed through the static ATMainActivity.currentScene, which must point at
        // the new scene id.
        waitFor(() -> ATMainActivity.currentScene != null && ATMainActivity.currentScene.getId() == id);

        find(main.getSupportFragmentManager().getFragments()).getView().findViewById(R.id.ate_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        TextView input = search.findViewById(R.id.et_search);
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        // The counts are asserted right after setText with no wait, so the search filters
        // synchronously on each text change. A title that matches nothing gives zero results and
        // shows tv_empty.
        input.setText("雷峰塔");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty).getVisibility());
        // A two-character prefix of the joined scene's title matches exactly one result.
        input.setText("湖心");
        assertEquals(1, results.getAdapter().getItemCount());

        // The RecyclerView also needs a layout pass before getChildAt(0) returns a row that can be
        // clicked.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        results.getChildAt(0).performClick();
        Intent notices = shadowOf(search).getNextStartedActivity();
        assertEquals(ATSceneAnnounceActivity.class.getName(), notices.getComponent().getClassName());
        // The notices screen receives the scene id as a string under
        // ATSceneAnnounceActivity.ID_ONLY.
        assertEquals(String.valueOf(id), notices.getStringExtra(ATSceneAnnounceActivity.ID_ONLY));
    }
}
