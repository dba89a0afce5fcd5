package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.login.ATSceneMembersActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SceneHomepageTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = Scenes.backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void showsTheSceneThenFavouritesAndEntersIt() throws Exception {
        Accounts.User owner = signedIn("Bert");
        int id = Scenes.create(owner, "湖边小屋");
        Accounts.User guest = signedIn("Dani");
        Scenes.post(guest, "/api/scene/enter", new org.json.JSONObject().put("scene_id", String.valueOf(id)));
        Accounts.User me = signedIn("Cora");
        ATMainActivity main = Scenes.main();
        SceneHomepageActivity.start(main, String.valueOf(id), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SceneHomepageActivity page = Robolectric.buildActivity(SceneHomepageActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.tv_name);
        RecyclerView members = page.findViewById(R.id.list_participant);
        waitFor(() -> "湖边小屋".equals(name.getText().toString()) && members.getAdapter().getItemCount() > 0);
        assertEquals("Bert", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals(page.getString(R.string.scene_member_count, 2), ((TextView) page.findViewById(R.id.tv_count)).getText().toString());

        page.findViewById(R.id.btn_like).performClick();
        waitFor(() -> server.scenes.scene(id).likers.contains(me.id));
        assertEquals(page.getString(R.string.has_add_favorite), ((TextView) page.findViewById(R.id.tv_like_count)).getText().toString());

        page.findViewById(R.id.ll_join_scene).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ATMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.scenes.scene(id).members.contains(me.id));

        page.findViewById(R.id.mask_participant).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        ATSceneMembersActivity screen = Robolectric.buildActivity(ATSceneMembersActivity.class, open).setup().get();
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.swipe_target);
        android.support.v4.app.FragmentPagerAdapter tabs = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        RecyclerView online = tabs.getItem(0).getView().findViewById(R.id.rv_online);
        RecyclerView all = tabs.getItem(1).getView().findViewById(R.id.rv_all_list);
        // the creator, the guest and me, online and among all members
        waitFor(() -> online.getAdapter().getItemCount() == 3 && all.getAdapter().getItemCount() == 3);
    }
}
