/*
 * Drives the main screen under Robolectric to check that deleting a friend from his card on the
 * friend page removes the friendship on the backend, empties the page's list and drops him from
 * the local friend store. setUp gives each test a backend and a signed-in Mia. The controller kept
 * in main is torn down after the test, so a later test never inherits a running activity. The card
 * is found among the dialogs Robolectric recorded as shown, and the delete button is found by
 * walking the card's pages.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.FriendDialog;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.FriendUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FriendCardTest {

    /**
     * Held only so closeMain can pause, stop and destroy the activity; it stays null if a test
     * fails before building it.
     */
    private org.robolectric.android.controller.ActivityController<ATMainActivity> main;

    private BackendServer server;
    private Accounts.User me;

    @org.junit.After
    public void closeMain() {
        if (main != null) {
            // The lifecycle steps run in Android's order, so the activity's teardown code sees its
            // usual sequence.
            main.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        server = backend();
        me = signedIn("Mia");
    }

    /**
     * Returns the first recorded FriendDialog that is still showing, or null when none is;
     * dismissed dialogs stay in ShadowDialog's record, hence the isShowing check.
     */
    private static FriendDialog friendDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FriendDialog && dialog.isShowing()) {
                return (FriendDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aFriendCardFromTheFriendPageDeletesTheFriend() throws Exception {
        // The phone number is made unique from the account count: with two accounts already
        // present it becomes 13550000002.
        Accounts.User bob = server.accounts.create("135" + (50000000 + server.accounts.all().size()), "password1", "Bob");
        server.social.befriend(me.id, bob.id);
        // Assigning main inside the expression lets closeMain destroy the activity even if a later
        // step fails.
        ATMainActivity home = (main = Robolectric.buildActivity(ATMainActivity.class).setup()).get();
        // The friend page is read after the friend list has reached the local store, so Bob is
        // there to be listed.
        waitFor(() -> FriendUtils.isMyFriend(String.valueOf(bob.id)));
        MainFragment mainFragment = (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        mainFragment.showFriendFragment();
        // Runs the posted fragment work so the friend page's view exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView friends = mainFragment.getView().findViewById(R.id.rv_friend_list);
        // Robolectric does not lay out views on its own; measuring and laying out the list makes
        // the adapter bind holders, so position 0 can be found.
        friends.measure(0, 0);
        friends.layout(0, 0, 1000, 2000);
        assertEquals(1, friends.getAdapter().getItemCount());
        friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_parent).performClick();

        FriendDialog card = friendDialog();
        SceneVisit.cardShows(card, "Bob");
        android.view.ViewGroup pages = card.findViewById(R.id.swipe_target);
        // Only a delete button with a click listener is clicked, and every page is searched, so
        // the wired one is hit whichever page it sits on.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View delete = pages.getChildAt(i).findViewById(R.id.btn_del_friend);
            if (delete != null && delete.hasOnClickListeners()) {
                delete.performClick();
            }
        }
        // Deletion reaches the backend asynchronously, so the server is polled before the list is
        // checked.
        waitFor(() -> !server.social.isFriend(me.id, bob.id));
        // EventFriendListChange reloads the friend page
        waitFor(() -> friends.getAdapter().getItemCount() == 0);
        // Checked after the list reload, which comes from the same friend-list change as the local
        // store update.
        assertFalse(FriendUtils.isMyFriend(String.valueOf(bob.id)));
    }
}
