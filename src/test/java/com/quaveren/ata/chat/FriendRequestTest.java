/*
 * Runs friend-request flows end to end under Robolectric against the test backend. Each test seeds
 * the backend with a second user, opens the main screen either directly or through a share-link
 * intent, and clicks through the UI. It then checks both the widgets and the backend's friendship
 * record. setUp signs in Mia before each test, and the main controller kept in a field is torn
 * down afterwards. Both link tests poll agreeDialog until the dialog appears.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.AgreeDialog;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.ATFriendRequestActivity;
import com.quaveren.ata.utils.FriendUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    /**
     * Keeps each test's main activity controller so closeMain can shut it down; stays null if a
     * test never builds it.
     */
    private org.robolectric.android.controller.ActivityController<ATMainActivity> main;

    private BackendServer server;
    private Accounts.User me;

    @org.junit.After
    public void closeMain() {
        // The null check covers a test that failed before the main screen was built.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = backend();
        me = signedIn("Mia");
    }

    @Test
    public void acceptingARequestFromTheFriendPageMakesFriends() throws Exception {
        Accounts.User bob = server.accounts.create("13900000001", "password1", "Bob");
        // The request goes from Bob to Mia, so it shows up in Mia's incoming list with this
        // greeting.
        server.social.request(bob.id, me.id, "我是Bob");

        // The assignment inside the expression stores the controller for teardown while the
        // activity is taken from it.
        ATMainActivity home = (main = Robolectric.buildActivity(ATMainActivity.class).setup()).get();
        MainFragment mainFragment = (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        mainFragment.showFriendFragment();
        mainFragment.getView().findViewById(R.id.rl_new_friend).performClick();
        // Robolectric does not launch the started activity, so its intent is captured here and the
        // request screen is built from it by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ATFriendRequestActivity.class.getName(), next.getComponent().getClassName());

        ATFriendRequestActivity requests = Robolectric.buildActivity(ATFriendRequestActivity.class, next).setup().get();
        ListView list = requests.findViewById(R.id.lv_friends);
        // The list fills asynchronously; waiting for exactly one row also shows Bob's request is
        // not listed twice.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter inflate a fresh row bound to position 0.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_friend_name)).getText().toString());
        assertEquals("我是Bob", ((TextView) row.findViewById(R.id.tv_greet)).getText().toString());

        row.findViewById(R.id.friend_status).performClick();
        // A fresh row is inflated on each poll so the check sees the adapter's current data rather
        // than the earlier row view.
        waitFor(() -> ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.friend_status)).isChecked());
        // After acceptance the checkbox is disabled, so the same request cannot be accepted again
        // from this row.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.friend_status).isEnabled());
        assertTrue(server.social.isFriend(me.id, bob.id));
        // EventFriendListChange reloads the friend list into the local store
        waitFor(() -> FriendUtils.isMyFriend(String.valueOf(bob.id)));
    }

    /**
     * Returns the first AgreeDialog still showing, or null; ShadowDialog also lists dismissed
     * dialogs, hence the isShowing check.
     */
    private static AgreeDialog agreeDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AgreeDialog && dialog.isShowing()) {
                return (AgreeDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void openingASharedFriendLinkShowsTheSharerAndAgreeMakesFriends() throws Exception {
        Accounts.User eve = server.accounts.create("13900000002", "password1", "Eve");
        // Builds the intent a shared link delivers: the type key, the sharer's id as a string and
        // a share id.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ATMainActivity.class)
                .putExtra("intent_type_key", 1029).putExtra("share_user_id", String.valueOf(eve.id))
                .putExtra("share_id", "s1");
        main = Robolectric.buildActivity(ATMainActivity.class, link).setup();
        waitFor(() -> agreeDialog() != null);
        AgreeDialog dialog = agreeDialog();
        // The title fills in only after the sharer's profile loads, so the check polls rather than
        // reading it once.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_scenario_title)).getText().toString().contains("Eve"));

        Button agree = dialog.findViewById(R.id.add_friends);
        agree.performClick();
        // The button is disabled once agreeing completes, and its label then reads 已同意.
        waitFor(() -> !agree.isEnabled());
        assertEquals("已同意", agree.getText().toString());
        assertTrue(server.social.isFriend(me.id, eve.id));
    }

    @Test
    public void aSharerWhoseProfileIdIsAboveTheIntRangeStillShows() throws Exception {
        Accounts.User eve = server.accounts.create("13900000003", "password1", "Eve");
        // the profile Id as the server's sample gives it
        eve.info.put("Id", 20100100259L);
        // 20100100259 is above Integer.MAX_VALUE (2147483647), so the title shows the name only if
        // that Id is not narrowed to an int on the way.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ATMainActivity.class)
                .putExtra("intent_type_key", 1029).putExtra("share_user_id", String.valueOf(eve.id))
                .putExtra("share_id", "s1");
        main = Robolectric.buildActivity(ATMainActivity.class, link).setup();
        waitFor(() -> agreeDialog() != null);
        waitFor(() -> ((TextView) agreeDialog().findViewById(R.id.tv_scenario_title)).getText().toString().contains("Eve"));
    }
}
