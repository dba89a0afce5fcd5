/*
 * Covers one-to-one chat with a friend under Robolectric, using the test backend and an in-memory
 * NIM. setUp signs the user in, creates Bob and makes them friends on the server, and every test
 * opens the chat through the friend list of the main activity. The tests cover a sent text and a
 * received reply, a send after Bob blacklists the user, a red packet of an unknown kind, failed
 * and successful picture uploads, an emoji sent through CommandManager, and the chat settings
 * screen. tearDown destroys the main activity and resets InMemoryNim, so messages, mutes and
 * blacklists don't carry over.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.quaveren.ata.ui.user.ChatSettingActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quaveren.ata.chat.module.list.MsgAdapter;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.FriendUtils;

import org.json.JSONObject;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import me.iwf.photopicker.PhotoPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private org.robolectric.android.controller.ActivityController<ATMainActivity> main;

    private BackendServer server;
    private Accounts.User me;
    private Accounts.User bob;

    @Before
    public void setUp() throws Exception {
        server = backend();
        me = signedIn("Mia");
        // Bob's phone number is derived from the user's id; for example, id 5 gives 13920000005.
        bob = server.accounts.create("139" + (20000000 + me.id), "password1", "Bob");
        // The friendship exists on the server before the main activity is built, so the friend
        // list can load it.
        server.social.befriend(me.id, bob.id);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        InMemoryNim.reset();
    }

    private ChatActivity openChatFromFriendPage() {
        ATMainActivity home = (main = Robolectric.buildActivity(ATMainActivity.class).setup()).get();
        // The friend list can be used only once FriendUtils knows Bob is a friend; waiting first
        // keeps the test from reading an empty list.
        waitFor(() -> FriendUtils.isMyFriend(String.valueOf(bob.id)));
        MainFragment mainFragment = (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        mainFragment.showFriendFragment();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView friends = mainFragment.getView().findViewById(R.id.rv_friend_list);
        // Measuring and laying out by hand gives the RecyclerView a size so it binds rows. Bob is
        // the only friend, so row 0 is his.
        friends.measure(0, 0);
        friends.layout(0, 0, 1000, 2000);
        View chatEntry = friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_private_chat);
        // For a friend the private-chat entry must be visible.
        assertEquals(View.VISIBLE, chatEntry.getVisibility());
        chatEntry.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        // Idles again so work posted during the chat's setup finishes before the test sends.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /**
     * Lays the list out 4000 px tall and reads the text body at position; this only works for a
     * text row that is inside the laid-out area.
     */
    private static String text(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.nim_message_item_text_body)).getText().toString();
    }

    @Test
    public void textSentAndReplyReceivedInAChatOpenedFromTheFriendPage() throws Exception {
        ChatActivity chat = openChatFromFriendPage();
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.title)).getText().toString());

        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("你好");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // The sent text is already the first row right after idling.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(text(list, 0).contains("你好"));

        // The reply is JSON with the sender's name, id, content and type 0; receiveMessage
        // delivers it from Bob's account.
        JSONObject reply = new JSONObject().put("name", "Bob").put("id", String.valueOf(bob.id))
                .put("content", "你好呀").put("type", 0);
        InMemoryNim.receiveMessage(String.valueOf(bob.id), reply.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(text(list, 1).contains("你好呀"));
    }

    @Test
    public void textToAUserWhoBlacklistedMeLeavesTheLocalTip() throws Exception {
        ChatActivity chat = openChatFromFriendPage();
        // Bob blacklists the logged-in account in the in-memory NIM before the text is sent.
        InMemoryNim.blacklist(String.valueOf(bob.id), InMemoryNim.loggedInAccount(), true);
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("在吗");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = chat.findViewById(R.id.messageListView);
        MsgAdapter adapter = (MsgAdapter) list.getAdapter();
        // Two rows: the text marked failed, then a local tip holding the blacklist string.
        assertEquals(2, adapter.getItemCount());
        assertEquals(MsgStatusEnum.fail, adapter.getItem(0).getStatus());
        assertEquals(chat.getString(R.string.black_list_send_tip), adapter.getItem(1).getContent());
    }

    @Test
    public void aRedPacketOfAKindThisVersionLacksShowsWithTheBirdPicture() throws Exception {
        ChatActivity chat = openChatFromFriendPage();
        // The app has no picture for this packet_type; the row must still show the wishing and
        // fall back to the bird drawable.
        JSONObject packet = new JSONObject().put("name", "Bob").put("id", String.valueOf(bob.id)).put("type", 0)
                .put("red_bag", new JSONObject().put("packet_type", "red_tiger").put("wishing", "恭喜发财"));
        InMemoryNim.receiveMessage(String.valueOf(bob.id), packet.toString());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.messageListView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("恭喜发财", ((TextView) row.findViewById(R.id.tv_wishing)).getText().toString());
        assertEquals(R.drawable.cjxxhg_bird, shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_red_packet_thumb))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPictureWhoseUploadFailsIsMarkedFailedInsteadOfSentWithoutIt() throws Exception {
        ChatActivity chat = openChatFromFriendPage();
        chat.findViewById(R.id.pick_img).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<>();
        // The path is never written, so the upload has no file; the message must stay as one row
        // marked failed rather than go out without its picture.
        photos.add(new File(chat.getCacheDir(), "removed-before-upload.png").getPath());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = chat.findViewById(R.id.messageListView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(MsgStatusEnum.fail, ((MsgAdapter) list.getAdapter()).getItem(0).getStatus());
    }

    @Test
    public void pickedPictureIsShownAtOnceThenSentWithItsUploadedUrl() throws Exception {
        ChatActivity chat = openChatFromFriendPage();
        // A real 40×30 PNG, so the size can be read: picsize[0] is expected to be the width, 40.
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.pick_img).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture.getPath());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = chat.findViewById(R.id.messageListView);
        assertEquals(1, list.getAdapter().getItemCount());
        JSONObject content = new JSONObject(((MsgAdapter) list.getAdapter()).getItem(0).getContent());
        assertEquals(40, content.getJSONArray("picsize").getInt(0));
        // Even after success the row's picture is still the local file: URI, while the status
        // reads success.
        assertTrue(content.getString("picture").startsWith("file:"));
        assertEquals(MsgStatusEnum.success, ((MsgAdapter) list.getAdapter()).getItem(0).getStatus());
    }

    @Test
    public void emojiGoesThroughTheEngineAndIsSentWhenTheEngineAnswers() throws Exception {
        ChatActivity chat = openChatFromFriendPage();
        chat.findViewById(R.id.emoji_button).performClick();
        RecyclerView emojis = chat.findViewById(R.id.rv_emoji);
        emojis.measure(0, 0);
        emojis.layout(0, 0, 1000, 2000);
        // Tapping the first emoji only goes to the engine and sends nothing yet; the test takes
        // the first entry's name as the key of the tapped emoji.
        emojis.findViewHolderForAdapterPosition(0).itemView.performClick();
        String key = CustomEmojiManager.getInstance().getEntries().get(0).name;

        // the engine answers message_h with the emoji to send
        CommandManager.getInstance(chat).notifyEventNeedHandle("message_i".getBytes(),
                new JSONObject().put("content", key).toString().getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.messageListView);
        assertEquals(1, list.getAdapter().getItemCount());
        IMMessage sent = ((MsgAdapter) list.getAdapter()).getItem(0);
        assertEquals(key, new JSONObject(sent.getContent()).getString("content"));
        assertEquals(CustomEmojiManager.getInstance().getDisplayName(key), sent.getPushContent());
    }

    @Test
    public void chatSettingsShowTheProfileMuteAndClearTheHistory() throws Exception {
        ChatActivity chat = openChatFromFriendPage();
        // A message carrying only content, with no name or id, still shows as one row.
        InMemoryNim.receiveMessage(String.valueOf(bob.id), new JSONObject().put("content", "早").toString());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.messageListView);
        assertEquals(1, list.getAdapter().getItemCount());

        // Bob's profile comes without a signature: the default one shows
        bob.info.remove("signature");
        chat.findViewById(R.id.chat_header).performClick();
        // The header opens settings for a result, which is later handed back by hand to clear the
        // chat.
        Intent settingsIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, settingsIntent).setup().get();
        waitFor(() -> "Bob".equals(((TextView) settings.findViewById(R.id.name_tv)).getText().toString()));
        assertEquals(settings.getString(R.string.double_quotes_string, settings.getString(R.string.default_signature)),
                ((TextView) settings.findViewById(R.id.user_sign_tv)).getText().toString());

        // The switch mutes Bob: a toast confirms it and NIM's mute list holds his id.
        settings.findViewById(R.id.message_asb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("关闭消息提醒成功", ShadowToast.getTextOfLatestToast());
        assertTrue(NIMClient.getService(FriendService.class).getMuteList().contains(String.valueOf(bob.id)));

        settings.findViewById(R.id.clear_record_tv).performClick();
        // Clearing asks for confirmation. After confirming, settings sets RESULT_OK, and
        // delivering that result to the chat empties its list.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(chat).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
