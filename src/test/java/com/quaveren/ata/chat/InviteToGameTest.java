/*
 * Tests the dialog a scene's script engine opens to ask for a player, and the answer the engine
 * gets back. One page of the dialog offers the scene's members and another offers Mia's friends.
 * setUp builds a scene created by Bob, with Carl as a member and Dave as Mia's only friend, so
 * each page has a known list. SceneVisit drives the scene: main starts the main activity, enter
 * puts Mia in the scene, engine fires a script call, and last reads what the app posted back under
 * a name. tearDown destroys the activity and clears the static current scene and the InMemoryNim
 * state, so none of it leaks into the next test.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.InvitedFriendDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InviteToGameTest {

    private BackendServer server;
    private Accounts.User bob;
    private Accounts.User carl;
    private Accounts.User dave;
    private Accounts.User me;
    private int sceneId;
    private ActivityController<ATMainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        SceneVisit.newProcess();
        // Each number adds the current account count, so the three users get consecutive numbers:
        // with five accounts already, Bob gets 13360000005, Carl 13360000006 and Dave 13360000007.
        bob = server.accounts.create("133" + (60000000 + server.accounts.all().size()), "password1", "Bob");
        carl = server.accounts.create("133" + (60000000 + server.accounts.all().size()), "password1", "Carl");
        dave = server.accounts.create("133" + (60000000 + server.accounts.all().size()), "password1", "Dave");
        me = signedIn("Mia");
        // Dave is Mia's only friend, which fixes the friend page's contents.
        server.social.befriend(me.id, dave.id);
        // Bob creates the scene, so he is its creator; the scene id is read from the reply's Id
        // field.
        sceneId = server.mainScreen.addScene(bob.id, "球场", 0, 116.397, 39.908).getInt("Id");
        // Carl is added straight into the server's member list, without going through the app.
        server.scenes.scene(sceneId).members.add(carl.id);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // currentScene is static, so it would otherwise survive into the next test in the same
        // JVM.
        ATMainActivity.currentScene = null;
        InMemoryNim.reset();
    }

    /**
     * Returns the list on one page of the dialog's pager, laid out so its holders are bound; page
     * 0 holds the members and page 1 the friends.
     */
    private static RecyclerView list(InvitedFriendDialog dialog, int page) {
        ViewPager pager = dialog.getView().findViewById(R.id.dialog_invited_friend_vp);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.swipe_target);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** The names of the rows under the search header. */
    private static String names(RecyclerView list) {
        // Laid out again on every call, because the adapter may have changed since the last layout
        // and only bound holders can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        StringBuilder names = new StringBuilder();
        // Starts at 1 because position 0 is the search header, so a list with only the header
        // yields the empty string.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            names.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.item_dialog_invited_head_name_tv)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private static void search(RecyclerView list, String keyword) {
        // The search box lives in the header row; the search runs on the IME search action, not as
        // the text changes.
        EditText box = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.at_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private InvitedFriendDialog engineAsksForAPlayer() {
        // The dialog opens asynchronously as a fragment tagged InvitedFriendDialog, so the test
        // waits for the tag to appear.
        SceneVisit.engine("script_a", "{}");
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("InvitedFriendDialog") != null);
        return (InvitedFriendDialog) main.get().getSupportFragmentManager().findFragmentByTag("InvitedFriendDialog");
    }

    @Test
    public void theEngineAsksForAPlayerFromTheMembersOrTheFriendsAndGetsTheOneConfirmed() throws Exception {
        main = SceneVisit.main();
        SceneVisit.enter(server, me, sceneId);

        InvitedFriendDialog dialog = engineAsksForAPlayer();
        RecyclerView members = list(dialog, 0);
        // the members besides the creator and me
        waitFor(() -> "Carl".equals(names(members)));
        search(members, "Bo");
        waitFor(() -> "Bob".equals(names(members)));
        // a search that matches nobody shows nobody; one that matches only me leaves me out too
        search(members, "Zed");
        // An empty result gives nothing to watch in the list, so the test waits for requests to
        // finish before asserting it is empty.
        waitFor(AppTestSupport::noRequestInFlight);
        assertEquals("", names(members));
        // Mi matches only Mia herself, and she is left out.
        search(members, "Mi");
        waitFor(AppTestSupport::noRequestInFlight);
        assertEquals("", names(members));

        RecyclerView friends = list(dialog, 1);
        waitFor(() -> "Dave".equals(names(friends)));
        // The friend page's search is asserted without any wait, so it has to filter the loaded
        // list at once.
        search(friends, "Zed");
        assertEquals("", names(friends));
        search(friends, "Da");
        assertEquals("Dave", names(friends));

        // Position 1 is Dave, the first row under the header; clicking him opens a confirm dialog,
        // which is the latest one shown.
        friends.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_dialog_invited_group_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The engine's answer is posted under script_b with success, the chosen user's id as a
        // string, his nickname and whether he is a friend.
        JSONObject answer = new JSONObject(SceneVisit.last("script_b"));
        assertTrue(answer.getBoolean("success"));
        assertEquals(String.valueOf(dave.id), answer.getJSONObject("data").getString("user_id"));
        assertEquals("Dave", answer.getJSONObject("data").getString("user_nickname"));
        assertTrue(answer.getJSONObject("data").getBoolean("is_friend"));
        // Confirming also removes the dialog fragment.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("InvitedFriendDialog"));

        // asked again and closed: the engine hears that nobody was invited
        engineAsksForAPlayer().getView().findViewById(R.id.dialog_invited_title_cancel_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new JSONObject(SceneVisit.last("script_b")).getBoolean("success"));
    }

    @Test
    public void aPlayerWithoutFriendsHasTheFriendListAskedForOnlyUntilAnEmptyPage() throws Exception {
        // With Dave unfriended the friend list comes back empty.
        server.social.unfriend(me.id, dave.id);
        main = SceneVisit.main();
        SceneVisit.enter(server, me, sceneId);
        engineAsksForAPlayer();
        waitFor(AppTestSupport::noRequestInFlight);
        // The request count taken once the dialog settles must not grow after a further 300 ms and
        // another quiet wait, so an empty page ends the friend-list paging.
        int asked = server.hits("/api/friend/list");
        Thread.sleep(300);
        waitFor(AppTestSupport::noRequestInFlight);
        assertEquals(asked, server.hits("/api/friend/list"));
    }
}
