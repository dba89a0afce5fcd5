/*
 * Robolectric tests of a scene's homepage, reached from the main screen. open() starts the page,
 * builds it from the captured intent and waits until the scene's title is shown. The tests
 * favourite and enter a scene and open its member screen. They follow the map to the location page
 * and open the share sheet. A member first leaves the scene they are in, then gives up membership
 * through the more menu with a confirm step.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.dialog.SceneDetailMoreDialog;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.login.ATLocationActivity;
import com.quaveren.ata.ui.login.ATSceneMembersActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SceneHomepageTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    /** The scene's homepage opened from the main screen, its detail shown. */
    private static SceneHomepageActivity open(ATMainActivity main, int id, String title) {
        SceneHomepageActivity.start(main, String.valueOf(id), null);
        SceneHomepageActivity page = Robolectric.buildActivity(SceneHomepageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.tv_name);
        waitFor(() -> title.equals(name.getText().toString()));
        return page;
    }

    /**
     * The join button's text shows enter or exit depending on whether the user is in the scene.
     */
    private static String label(SceneHomepageActivity page) {
        return ((TextView) page.findViewById(R.id.tv_join_scene)).getText().toString();
    }

    @Test
    public void showsTheSceneThenFavouritesAndEntersIt() throws Exception {
        Accounts.User owner = signedIn("Bert");
        int id = Scenes.create(owner, "湖边小屋");
        Accounts.User guest = signedIn("Dani");
        // The guest enters the scene through the API before the signed-in user looks at it.
        Scenes.post(guest, "/api/scene/enter", new org.json.JSONObject().put("scene_id", String.valueOf(id)));
        Accounts.User me = signedIn("Cora");
        SceneHomepageActivity page = open(Scenes.main(), id, "湖边小屋");
        RecyclerView members = page.findViewById(R.id.list_participant);
        waitFor(() -> members.getAdapter().getItemCount() > 0);
        assertEquals("Bert", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
        // The participant list shows one row, while the count text is formatted with 2.
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals(page.getString(R.string.scene_member_count, 2), ((TextView) page.findViewById(R.id.tv_count)).getText().toString());

        page.findViewById(R.id.btn_like).performClick();
        // Liking is confirmed by the like label changing to the favourite string and by the
        // server's likers.
        waitFor(() -> page.getString(R.string.has_add_favorite).equals(((TextView) page.findViewById(R.id.tv_like_count)).getText().toString()));
        assertTrue(server.scenes.scene(id).likers.contains(me.id));

        page.findViewById(R.id.ll_join_scene).performClick();
        // Joining starts ATMainActivity asynchronously and makes the user a member on the server.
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

    @Test
    public void theMapOpensTheLocationAndShareOpensTheScenesSheet() throws Exception {
        int id = Scenes.create(signedIn("Elke"), "断桥");
        signedIn("Finn");
        SceneHomepageActivity page = open(Scenes.main(), id, "断桥");

        page.findViewById(R.id.map_view_mask).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        // The map mask passes the scene's coordinates, as made by Scenes.create, to
        // ATLocationActivity, which shows the place's name and description.
        assertArrayEquals(new double[]{120.15, 30.25}, map.getDoubleArrayExtra(ATLocationActivity.LOCATION), 0);
        ATLocationActivity location = Robolectric.buildActivity(ATLocationActivity.class, map).setup().get();
        assertEquals("西湖", ((TextView) location.findViewById(R.id.location_name)).getText().toString());
        assertEquals("杭州西湖", ((TextView) location.findViewById(R.id.location_des)).getText().toString());

        page.findViewById(R.id.btn_share).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(page.getString(R.string.share_scene_to), ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        // The share sheet is titled for sharing a scene and offers sharing to friends.
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_friend_rl).getVisibility());
    }

    @Test
    public void aMemberLeavesTheSceneHeIsInThenItsMembership() throws Exception {
        int id = Scenes.create(signedIn("Gert"), "灵隐");
        Accounts.User me = signedIn("Hana");
        // A controller, rather than a plain activity, lets the test stop and restart the main
        // screen below.
        ActivityController<ATMainActivity> main = Scenes.mainController();
        // Entering from the homepage makes this scene the main activity's current scene.
        open(main.get(), id, "灵隐").findViewById(R.id.ll_join_scene).performClick();
        waitFor(() -> ATMainActivity.currentScene != null && ATMainActivity.currentScene.getId() == id);

        SceneHomepageActivity page = open(main.get(), id, "灵隐");
        // While the user is in the scene, the button offers to exit.
        assertEquals(page.getString(R.string.exit_scene), label(page));
        page.findViewById(R.id.ll_join_scene).performClick();
        waitFor(() -> page.getString(R.string.enter_scene).equals(label(page)));
        assertFalse(server.mainScreen.isPresent(id, me.id));
        // Restarting the main screen after the exit clears its current scene.
        main.stop().restart();
        assertNull(ATMainActivity.currentScene);

        // The delete item in the more menu asks to leave with the exit tip; confirming finishes
        // the page and drops the membership on the server.
        page.findViewById(R.id.btn_more).performClick();
        ((SceneDetailMoreDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_delete_scene).performClick();
        ConfirmDialog leave = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.exit_scene_tip), ((TextView) leave.findViewById(R.id.atc_content)).getText().toString());
        leave.findViewById(R.id.confirm).performClick();
        waitFor(page::isFinishing);
        assertFalse(server.scenes.scene(id).members.contains(me.id));
    }
}
