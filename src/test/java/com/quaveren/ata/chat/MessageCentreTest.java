/*
 * Checks the recent-conversation list on the main screen's message page. It covers previews,
 * unread badges, the mute marker, the tab bar's total, opening a chat and deleting a conversation.
 * Messages are pushed in through InMemoryNim before the activity starts, so the list is built from
 * conversations that already exist. friend makes a backend account befriended with Mia, say
 * delivers one message from him, and badgeOf finds a badge by walking the view tree. tearDown
 * destroys the activity and resets InMemoryNim so messages do not carry over between tests.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.FriendUtils;
import com.quaveren.ata.widget.SimpleBadgeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private org.robolectric.android.controller.ActivityController<ATMainActivity> main;

    private BackendServer server;
    private Accounts.User me;

    @Before
    public void setUp() {
        server = backend();
        me = signedIn("Mia");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        InMemoryNim.reset();
    }

    private Accounts.User friend(String name) throws Exception {
        // The count-based suffix keeps numbers unique: with four accounts already present, the new
        // user gets 13730000004.
        Accounts.User user = server.accounts.create("137" + (30000000 + server.accounts.all().size()), "password1", name);
        server.social.befriend(me.id, user.id);
        return user;
    }

    private static void say(Accounts.User from, JSONObject body) throws Exception {
        // The body is JSON carrying the sender's nickname and his id as a string, beside whatever
        // content the caller put in.
        InMemoryNim.receiveMessage(String.valueOf(from.id), body.put("name", from.info.getString("nickname"))
                .put("id", String.valueOf(from.id)).toString());
        // Spaces messages apart in time; the test relies on the latest conversation, Carl's, being
        // listed first.
        Thread.sleep(5);
    }

    /**
     * Depth-first search that returns the first SimpleBadgeView at or under the view, or null when
     * there is none; used to find the tab bar's badge by type rather than by id.
     */
    private static SimpleBadgeView badgeOf(View view) {
        if (view instanceof SimpleBadgeView) {
            return (SimpleBadgeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SimpleBadgeView badge = badgeOf(group.getChildAt(i));
                if (badge != null) {
                    return badge;
                }
            }
        }
        return null;
    }

    @Test
    public void recentConversationsShowPreviewsUnreadCountsAndMuteAndOpenOrDelete() throws Exception {
        Accounts.User bob = friend("Bob");
        Accounts.User carl = friend("Carl");
        say(bob, new JSONObject().put("content", "晚上见"));
        // A picture message is previewed as [图片] rather than by its content.
        say(bob, new JSONObject().put("picture", "http://x/p.jpg"));
        say(carl, new JSONObject().put("content", "hi"));
        // Turning off notifications for Carl mutes his conversation: his row shows the status icon
        // and hides the unread badge.
        NIMClient.getService(FriendService.class).setMessageNotify(String.valueOf(carl.id), false);

        ATMainActivity home = (main = Robolectric.buildActivity(ATMainActivity.class).setup()).get();
        // Rows show friends' names, so the list is opened only after the friend list has reached
        // the local store.
        waitFor(() -> FriendUtils.isMyFriend(String.valueOf(carl.id)));
        MainFragment mainFragment = (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        mainFragment.showSceneMeg();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.rv_msg_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Two rows, one per conversation, although Bob sent two messages.
        assertEquals(2, list.getAdapter().getItemCount());

        View carlRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Carl", ((TextView) carlRow.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("hi", ((TextView) carlRow.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, carlRow.findViewById(R.id.iv_msg_status).getVisibility());
        assertEquals(View.GONE, carlRow.findViewById(R.id.badge).getVisibility());
        View bobRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("[图片]", ((TextView) bobRow.findViewById(R.id.tv_content)).getText().toString());
        // Bob's badge counts his two unread messages; the tab total of 3 adds Carl's one, even
        // though his conversation is muted.
        assertEquals("2", ((SimpleBadgeView) bobRow.findViewById(R.id.badge)).getText().toString());
        // the main screen's tab counts every unread message
        assertEquals("3", badgeOf(home.findViewById(R.id.at_tab)).getText().toString());

        bobRow.findViewById(R.id.item_msg_list).performClick();
        // Opening a chat only records the intent, which must name ChatActivity and carry Bob's id
        // as a string under account.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), chat.getStringExtra("account"));

        carlRow.findViewById(R.id.delete).performClick();
        // The deletion completes on the main looper, so the looper is idled before the count is
        // seen to drop from 2 to 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
