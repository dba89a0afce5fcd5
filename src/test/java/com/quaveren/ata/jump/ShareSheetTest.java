/*
 * Tests the share dialog end to end against the backend. The app share copies the server's link to
 * the clipboard. Shares to a friend go through the friend picker and arrive as cards in that
 * friend's chat. The two external-app targets start nothing when those apps are absent. setUp
 * signs a user in, and the backend records each share under that user, so order and kind can be
 * checked. tearDown resets InMemoryNim, so chat messages sent in one test cannot appear in
 * another.
 */
package com.quaveren.ata.jump;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.noRequestInFlight;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.fragment.ATMeFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SelectFriendActivity;
import com.quaveren.ata.utils.MeSettingItemHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    private BackendServer server;
    private Accounts.User user;

    @Before
    public void setUp() {
        user = signedIn("小林");
        server = com.quaveren.ata.AppTestSupport.backend();
    }

    @After
    public void tearDown() {
        // Clears InMemoryNim after each test, so the cards sent here cannot show up in a later
        // test's chat.
        InMemoryNim.reset();
    }

    /** The share item of the "me" page in the running main screen. */
    private ShareDialog appShare(ATMainActivity main) {
        // The me page is the child fragment tagged main_user inside main_fragment; calling its
        // SHARE item opens the app-share dialog without switching tabs.
        Fragment mainFragment = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        ATMeFragment me = (ATMeFragment) mainFragment.getChildFragmentManager().findFragmentByTag("main_user");
        me.onItemClick(MeSettingItemHelper.ItemType.SHARE);
        // getLatestDialog is the dialog the item click just showed.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void appShareCopiesTheLinkTheServerGives() throws Exception {
        ATMainActivity main = Robolectric.buildActivity(ATMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        appShare(main).findViewById(R.id.share_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Polls because the link comes from a backend request, and the clipboard fills only after
        // it answers.
        waitFor(clipboard::hasPrimaryClip);
        // The first share recorded for this user must be the app share, and the clipboard must
        // hold exactly its share_url.
        JSONObject shared = server.shares.of(user.id).get(0);
        assertEquals("app_share", shared.getString("act"));
        assertEquals(shared.getString("share_url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // For example, for user id 5 the link ends with /s/app?from=5.
        assertTrue(shared.getString("share_url").endsWith("/s/app?from=" + user.id));
    }

    @Test
    public void sharesToAnAtaFriendEndAsCardsInTheirChat() throws Exception {
        // Phone number built from the account count, as in the other tests, so it is new on each
        // run.
        Accounts.User friend = server.accounts.create("137" + (10000000 + server.accounts.all().size()), "password1", "阿木");
        server.social.befriend(user.id, friend.id);
        ATMainActivity from = Robolectric.buildActivity(ATMainActivity.class).setup().get();
        waitFor(() -> ATMainActivity.userInfoBean != null);
        shadowOf(from).clearNextStartedActivities();
        // Unlike the other two sheets, the web share gets its title, URL and text set explicitly.
        ShareDialog web = new ShareDialog(from, ShareDialog.SHARE_WEB);
        web.setShareData("周末活动", server.url() + "/page/event.html", "", "一起来");
        // Three sheets in turn (app share, scene share for scene 31, web page), and each must go
        // through the same friend pick and confirm.
        for (ShareDialog sheet : new ShareDialog[]{appShare(from), new ShareDialog(from, "scene_share", "31"), web}) {
            sheet.show();
            sheet.findViewById(R.id.share_friend_rl).performClick();
            // Choosing the friend entry closes the sheet before the picker opens.
            assertFalse(sheet.isShowing());
            // Polls for the picker to be started, since it may follow a backend request.
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent pick = shadowOf(from).getNextStartedActivity();
            assertEquals(SelectFriendActivity.PREVIOUS_TYPE_SHARE, pick.getIntExtra(SelectFriendActivity.PREVIOUS_TYPE, 0));
            int asked = server.hits("/api/friend/list");
            SelectFriendActivity page = Robolectric.buildActivity(SelectFriendActivity.class, pick).setup().get();
            // Opening the picker brings two new friend-list requests; the wait also needs no
            // request still in flight, so the list is final.
            waitFor(() -> server.hits("/api/friend/list") == asked + 2 && noRequestInFlight());
            RecyclerView friends = page.findViewById(R.id.lv_friends);
            friends.measure(0, 0);
            // Measure and layout make the RecyclerView bind its rows, so
            // findViewHolderForAdapterPosition below returns a holder instead of null.
            friends.layout(0, 0, 1000, 2000);
            friends.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_parent).performClick();
            ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.isFinishing());
            // The same success text is expected for all three kinds of share.
            assertEquals(page.getString(R.string.share_scene_success), ShadowToast.getTextOfLatestToast());
        }
        // The backend keeps shares in the order they were made, one for each sheet.
        assertEquals(java.util.Arrays.asList("app_share", "scene_share", "share_web"), server.shares.of(user.id).stream()
                .map(s -> s.optString("act")).collect(java.util.stream.Collectors.toList()));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("account", String.valueOf(friend.id))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView messages = chat.findViewById(R.id.messageListView);
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 4000);
        // One card per share in the friend's chat; the app and web shares both show the invite
        // title, and the scene share shows its own title.
        assertEquals(3, messages.getAdapter().getItemCount());
        String[] titles = {"小林邀请你加入ATA", "小林分享了一个场景", "小林邀请你加入ATA"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) messages.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_title)).getText().toString());
        }
        // Tapping the scene card opens the main screen with a jump that carries scene 31.
        messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_item_content).performClick();
        Intent scene = shadowOf(chat).getNextStartedActivity();
        assertEquals(ATMainActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals("31", new JSONObject(scene.getStringExtra("jump")).getString("scene_id"));
    }

    @Test
    public void weChatAndQqShareGoNowhereWithoutTheirApps() {
        Activity scene = Robolectric.buildActivity(Activity.class).setup().get();
        int asked = server.hits("/api/share");
        // Baselines taken so only the requests made by this test are counted.
        int thumbs = server.hits("/s/icon.png");
        new ShareDialog(scene, "scene_share", "31").show();
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_wx_friend).performClick();
        new ShareDialog(scene, "scene_share", "31").show();
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_qq_friend).performClick();
        // Both taps still ask the backend for a share, but the thumbnail is fetched only once
        // between them.
        waitFor(() -> server.hits("/api/share") == asked + 2 && server.hits("/s/icon.png") == thumbs + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing is started, and no broadcast names the checked messaging package, so the share
        // stops at the app.
        assertNull(shadowOf(scene).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.tencent.mm".equals(i.getPackage())));
    }
}
