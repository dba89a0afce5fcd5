/*
 * Checks that a contact from the phone's address book can be invited by number from the
 * add-friends screen. setUp grants READ_CONTACTS and registers Contacts under the contacts
 * authority, so every contact query made through the ContentResolver gets the same two rows. The
 * test walks from ATAddNewFriendsActivity to AddFriendFromContactActivity and clicks the add
 * button on 张三's row. It then expects a toast and a backend invitation carrying the number with
 * its spaces removed.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.classification.AddFriendFromContactActivity;
import com.quaveren.ata.ui.fragment.ATAddNewFriendsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InviteContactsTest {

    /** The device's address book. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are built against whatever projection the caller passes, so the caller must ask
            // for exactly two columns, name then number; MatrixCursor.addRow throws when the value
            // count differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Numbers contain spaces and dashes, so the invite has to reduce them to digits: 139
            // 0000 1111 is expected back as 13900001111.
            cursor.addRow(new Object[]{"张三", "139 0000 1111"});
            cursor.addRow(new Object[]{"Alice", "138-0000-2222"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not served: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer server;
    private Accounts.User me;

    @Before
    public void setUp() {
        server = backend();
        me = signedIn("Mia");
        // Granted before the activity starts, so the contact screen can read the address book
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the system contacts authority, so queries on contact URIs reach
        // Contacts.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
    }

    @Test
    public void aContactIsInvitedByNumber() {
        ATAddNewFriendsActivity addFriends = Robolectric.buildActivity(ATAddNewFriendsActivity.class).setup().get();
        addFriends.findViewById(R.id.rl_add_contacts_from_address).performClick();
        // The intent is captured rather than launched, since Robolectric does not start activities
        // by itself.
        Intent next = shadowOf(addFriends).getNextStartedActivity();
        AddFriendFromContactActivity contacts = Robolectric.buildActivity(AddFriendFromContactActivity.class, next).setup().get();
        RecyclerView list = contacts.findViewById(R.id.rv_contacts);
        // Layout makes the adapter bind holders; 3000 pixels of height is enough for the header
        // and both contacts.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // the search header, then the contacts by pinyin: Alice, 张三 (Z)
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is 张三, who sorts after Alice; position 0 is the search header.
        TextView name = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_contacts_name);
        assertEquals("张三", name.getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_add_contacts).performClick();
        // The invite answers asynchronously, so the latest toast is polled for the success text
        // with the bare number.
        waitFor(() -> ("邀请成功：13900001111").equals(ShadowToast.getTextOfLatestToast()));
        // The backend holds exactly one invitation for Mia, in digits only.
        assertEquals(Collections.singletonList("13900001111"), server.social.invited(me.id));
    }
}
