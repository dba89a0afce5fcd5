/*
 * A Robolectric test of the friend picker. The test gives a new account twelve friends in the
 * backend. It then waits until the picker has fetched the paged friend list to its end. Finally it
 * taps the first friend and checks that the screen returns that friend's id and name as its
 * result.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.noRequestInFlight;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.scene.SelectFriendActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SelectFriendTest {

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void pagesTheFriendsAndReturnsThePick() throws Exception {
        BackendServer server = AppTestSupport.backend();
        Accounts.User me = signedIn("Hugo");
        int first = 0;
        for (int i = 0; i < 12; i++) {
            // The phone number is made unique by adding the current account count to 10000000. The
            // names run from FriendA to FriendL.
            Accounts.User friend = server.accounts.create("139" + (10000000 + server.accounts.all().size()), "password1",
                    "Friend" + (char) ('A' + i));
            server.social.befriend(me.id, friend.id);
            // Only the friend created at i == 0 is remembered, because it should be the first
            // friend listed.
            first = i == 0 ? friend.id : first;
        }
        int asked = server.hits("/api/friend/list");
        SelectFriendActivity page = Robolectric.buildActivity(SelectFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFriendActivity.class)).setup().get();
        RecyclerView list = page.findViewById(R.id.lv_friends);
        // The test waits for exactly three more friend-list requests with none still in flight,
        // meaning every page has been loaded.
        waitFor(() -> server.hits("/api/friend/list") == asked + 3 && noRequestInFlight());
        // The list holds 13 items, one more than the 12 friends. Position 1 holds the first
        // friend, so position 0 is a row of another kind.
        assertEquals(13, list.getAdapter().getItemCount());

        list.measure(0, 0);
        // The list is laid out 5000 pixels tall so that the row at position 1 has a view holder.
        list.layout(0, 0, 1000, 5000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // In this picker the invite and private-chat buttons are hidden on a friend row.
        assertEquals(View.GONE, row.findViewById(R.id.tv_invite).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_private_chat).getVisibility());
        row.findViewById(R.id.rl_parent).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The id comes back as a long extra and is compared with the int id of the first friend.
        assertEquals(first, shadowOf(page).getResultIntent().getLongExtra("id", 0));
        assertEquals("FriendA", shadowOf(page).getResultIntent().getStringExtra("name"));
    }
}
