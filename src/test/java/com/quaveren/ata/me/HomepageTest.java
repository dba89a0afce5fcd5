/*
 * Exercises the homepage screen under Robolectric against the test backend, in five cases. The
 * user's own page covers profile, stats, album editing, photo upload, QR card and background.
 * Another user's page covers likes, a friend request with greeting, and blacklisting through the
 * more sheet. The others are a card dialog surviving a recreated screen, a page whose profile
 * fails to load, and a friend's page with invite, chat, report and delete. Tests open screens
 * through MeScreens, poll with waitFor for asynchronous results, and compare server hit counts
 * before and after a tap to know a request went out. After each test InMemoryNim is reset so one
 * test's state does not reach the next.
 */
package com.quaveren.ata.me;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.dialog.SendCardDialog;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.utils.FriendUtils;

import me.iwf.photopicker.PhotoPicker;
import com.quaveren.ata.ui.dialog.HomepageMoreDialog;
import com.quaveren.ata.ui.fragment.GenerationQRCodeActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.ATInviteFriendActivity;
import com.quaveren.ata.ui.user.HomepageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    /**
     * Robolectric does not lay views out on its own, so the RecyclerView has no view holders until
     * measured and laid out. The list is measured to exactly 1080 wide and at most 1920 high, then
     * laid out to its measured height, so findViewHolderForAdapterPosition returns bound rows.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** Answers the photo picker the homepage opened with a photo, and waits for its upload. */
    private void pickAndUpload(HomepageActivity home, int requestCode) throws Exception {
        // The homepage starts the picker for a result; checking the request code tells the album
        // flow from the background flow.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, pick.requestCode);
        // A real 50x50 JPEG is written to the cache directory so the homepage has an actual image
        // file to handle.
        java.io.File picked = new java.io.File(home.getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The count for "/" is taken before the result is delivered, so the wait below ends only
        // after a new request there.
        int uploads = server.hits("/");
        // Delivers RESULT_OK with the picked path under PhotoPicker's selected-photos key, as the
        // picker itself would.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(picked.getPath()))));
        waitFor(() -> server.hits("/") > uploads);
    }

    @Test
    public void ownHomepageShowsProfileAlbumAndQrCard() throws Exception {
        Accounts.User me = signedIn("主页");
        // Signature and score are seeded so the page can show them formatted: "你好" in curly quotes
        // and 42 followed by 分.
        me.info.put("signature", "你好").put("score", 42);
        // One album photo and one scene are created on the server, giving the counts checked
        // below.
        MeScreens.call(server, me, "/api/user/album/add", "photo_url=album/a.jpg&title=&sort=");
        server.mainScreen.addScene(me.id, "我的场景", 0, 116.397, 39.908);
        ATMainActivity main = MeScreens.main();
        MeScreens.mePage(main).getView().findViewById(R.id.homepage).performClick();
        HomepageActivity home = MeScreens.open(main, HomepageActivity.class);
        TextView title = home.findViewById(R.id.title_view);
        waitFor(() -> "主页".contentEquals(title.getText()));
        assertEquals("“你好”", ((TextView) home.findViewById(R.id.tv_signature)).getText().toString());
        assertEquals("42分", ((TextView) home.findViewById(R.id.tv_integral)).getText().toString());
        // The count view stays empty until the stat request answers, so both the hit and a
        // non-empty text are awaited before reading "0".
        waitFor(() -> server.hits("/api/user/stat") > 0 && ((TextView) home.findViewById(R.id.tv_count)).getText().length() > 0);
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_scene_count)).getText().toString());
        RecyclerView scenes = home.findViewById(R.id.list_scene);
        waitFor(() -> scenes.getAdapter().getItemCount() == 1);

        // the album: the photo and the add cell; deleted in edit mode
        RecyclerView album = home.findViewById(R.id.list_photo);
        // Two items: the one seeded photo plus the add cell.
        waitFor(() -> album.getAdapter().getItemCount() == 2);
        home.findViewById(R.id.btn_show_album).performClick();
        int deletes = server.hits("/api/user/album/del");
        // Position 0 is the seeded photo; its delete button must cause exactly one more delete
        // call.
        laidOut(home, R.id.list_photo).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> server.hits("/api/user/album/del") == deletes + 1);
        // The album list API confirms the backend itself holds no photos, not just the adapter.
        assertEquals(0, MeScreens.call(server, me, "/api/user/album/list", "").getJSONObject("data")
                .getJSONArray("photo_list").length());

        // the last photo gone, edit mode ends; adding one: picked, compressed, uploaded, added to the album
        waitFor(() -> !((com.quaveren.ata.adapter.AlbumPhotoAdapter) album.getAdapter()).inEditMod()
                && album.getAdapter().getItemCount() == 1);
        // With the album empty, position 0 is the add cell, and tapping it opens the picker.
        laidOut(home, R.id.list_photo).findViewHolderForAdapterPosition(0).itemView.performClick();
        pickAndUpload(home, PhotoPicker.REQUEST_CODE);
        waitFor(() -> album.getAdapter().getItemCount() == 2);

        // QR card: a real QR code of the user's qrcode_url
        home.findViewById(R.id.btn_qr_code).performClick();
        GenerationQRCodeActivity card = MeScreens.open(home, GenerationQRCodeActivity.class);
        ImageView qr = card.findViewById(R.id.tv_QR);
        waitFor(() -> qr.getDrawable() != null);
        // The QR bitmap's pixels are decoded with ZXing; the PURE_BARCODE hint treats the image as
        // only the code. For a user id of 7 the expected text is the server URL followed by
        // "/u/7".
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.BinaryBitmap binary = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(server.url() + "/u/" + me.id, new com.google.zxing.qrcode.QRCodeReader().decode(binary,
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // the background: uploaded the same way, then saved as the theme
        home.findViewById(R.id.bg).performClick();
        // The background uses its own request code, which pickAndUpload checks before answering.
        pickAndUpload(home, HomepageActivity.REQUEST_FOR_BG);
        // The saved theme must point under the server's /qn/ path, where the upload landed.
        waitFor(() -> me.info.optString("theme_url").startsWith(server.url() + "/qn/"));
    }

    @Test
    public void anotherUsersHomepageLikesAsksFriendshipAndBlacklistsThroughTheMoreSheet() throws Exception {
        Accounts.User me = signedIn("访客");
        Accounts.User other = server.accounts.create("13600000001", "x", "主人");
        ATMainActivity main = MeScreens.main();
        HomepageActivity.start(main, String.valueOf(other.id));
        HomepageActivity home = MeScreens.open(main, HomepageActivity.class);
        waitFor(() -> "主人".contentEquals(((TextView) home.findViewById(R.id.title_view)).getText()));
        TextView likes = home.findViewById(R.id.tv_count);
        waitFor(() -> "0".contentEquals(likes.getText()));
        // The add-friend row shows because the two users are not friends yet.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_add_friends).getVisibility());

        home.findViewById(R.id.btn_like).performClick();
        waitFor(() -> "1".contentEquals(likes.getText()));
        // The backend's like_num confirms the like was stored, not just counted on screen.
        assertEquals(1, MeScreens.call(server, me, "/api/user/stat", "user_id=" + other.id).getJSONObject("data").getInt("like_num"));

        // add friend: the greeting screen, then the request with the greeting
        home.findViewById(R.id.ll_add_friends).performClick();
        ATAddFriendMessageActivity greet = MeScreens.open(home, ATAddFriendMessageActivity.class);
        // The greeting screen is built by MeScreens.open, but its result must be fed back to the
        // homepage by hand below, so the request intent is kept.
        Intent greetRequest = shadowOf(home).getNextStartedActivityForResult().intent;
        greet.findViewById(R.id.tb_send).performClick();
        shadowOf(home).receiveResult(greetRequest, shadowOf(greet).getResultCode(), shadowOf(greet).getResultIntent());
        // The request must go from me to the other user and carry the greeting 我是 followed by my
        // name.
        waitFor(() -> server.social.requests().stream().anyMatch(r -> r.from == me.id && r.to == other.id
                && "我是访客".equals(r.greet)));

        home.findViewById(R.id.btn_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomepageMoreDialog);
        // Choosing blacklist opens a confirm dialog, which becomes the latest dialog for the next
        // click.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_to_blacklist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> server.profiles.blacklisted(me.id, other.id));
        // Blacklisting is checked in both places: the backend and the local ObjectBox box keyed by
        // the other user's id.
        waitFor(() -> MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(other.id) != null);
        // Adding to the blacklist sets the result code to 90; removing it below sets -100.
        assertEquals(90, shadowOf(home).getResultCode());

        home.findViewById(R.id.btn_more).performClick();
        TextView blacklistRow = ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_to_blacklist);
        // The more sheet is rebuilt on each open, so its row now offers removal; unlike adding,
        // removal needs no confirm click.
        assertEquals(home.getString(R.string.remove_from_blacklist), blacklistRow.getText().toString());
        blacklistRow.performClick();
        waitFor(() -> "移出黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.profiles.blacklisted(me.id, other.id));
        assertEquals(null, MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(other.id));
        assertEquals(-100, shadowOf(home).getResultCode());
    }

    @Test
    public void aCardFromAnotherUsersHomepageOutlivesARecreatedScreenAndTheDialogClosedBeforeTheAnswer() throws Exception {
        signedIn("寄卡");
        Accounts.User other = server.accounts.create("13600000003", "x", "收卡");
        // The homepage is built directly with a user_id extra so its controller can be recreated.
        ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), HomepageActivity.class).putExtra("user_id", String.valueOf(other.id))).setup();
        waitFor(() -> "收卡".contentEquals(((TextView) controller.get().findViewById(R.id.title_view)).getText()));
        controller.get().findViewById(R.id.ll_card).performClick();
        // Idling the main looper lets the dialog fragment be committed and shown before the screen
        // is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // the screen is re-created, as on a configuration change, while the dialog shows
        controller.recreate();
        // After recreation the dialog is found by its fragment tag on the new activity, because a
        // reference from the old one would no longer be on screen.
        Dialog card = ((SendCardDialog) controller.get().getSupportFragmentManager().findFragmentByTag("SendCardDialog")).getDialog();
        ((TextView) card.findViewById(R.id.edit_text)).setText("周末一起爬山");

        // the answer comes only after the dialog is closed
        CountDownLatch closed = com.quaveren.ata.AppTestSupport.holdAnswers("/api/card/send");
        int sent = server.hits("/api/card/send");
        card.findViewById(R.id.btn_confirm).performClick();
        // Waiting for the hit proves the send left before cancel is tapped.
        waitFor(() -> server.hits("/api/card/send") > sent);
        card.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        closed.countDown();
        waitFor(com.quaveren.ata.AppTestSupport::noRequestInFlight);
        // The toast is 发送卡片成功 followed by the receiver's name 收卡, shown even though the dialog was
        // gone when the answer came.
        assertEquals("发送卡片成功收卡", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.planes.cardsTo(other.id));
    }

    @Test
    public void aHomepageWhoseProfileCannotLoadIgnoresAvatarAndQrTapsAndStillListsScenes() throws Exception {
        signedIn("过客");
        ATMainActivity main = MeScreens.main();
        // No account is created with this id in the test, so the page loads without a profile.
        HomepageActivity.start(main, "999999");
        HomepageActivity home = MeScreens.open(main, HomepageActivity.class);
        // Taps happen only after loading ends, so they hit the failed state rather than a page
        // still loading.
        waitFor(com.quaveren.ata.AppTestSupport::noRequestInFlight);
        home.findViewById(R.id.avatar).performClick();
        home.findViewById(R.id.btn_qr_code).performClick();
        // Neither the avatar nor the QR tap started any activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.ll_join_scene).performClick();
        assertEquals(com.quaveren.ata.ui.scene.ATMySceneActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendsHomepageChatsReportsAndDeletesTheFriend() throws Exception {
        Accounts.User me = signedIn("甲");
        Accounts.User other = server.accounts.create("13600000002", "x", "乙");
        server.social.befriend(me.id, other.id);
        ATMainActivity main = MeScreens.main();
        // The local friend list must include the other user before the page opens, because the
        // invite and add rows are checked right after opening.
        waitFor(() -> FriendUtils.isMyFriend(String.valueOf(other.id)));
        HomepageActivity.start(main, String.valueOf(other.id));
        HomepageActivity home = MeScreens.open(main, HomepageActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_invite).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_add_friends).getVisibility());

        // invite to the scene: the invite screen names the friend
        waitFor(() -> "乙".contentEquals(((TextView) home.findViewById(R.id.title_view)).getText()));
        home.findViewById(R.id.ll_invite_friend).performClick();
        ATInviteFriendActivity invite = MeScreens.open(home, ATInviteFriendActivity.class);
        assertEquals("乙", ((TextView) invite.findViewById(R.id.tv_user_name)).getText().toString());

        // chat: the two users' private scene, opened on the main screen
        home.findViewById(R.id.ll_private_chat).performClick();
        // The chat starts asynchronously; peek leaves the intent in place for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(1001, chat.getIntExtra("intent_type_key", 0));
        ProfileBean scene = chat.getParcelableExtra("private_scene_info");
        assertEquals(1, scene.getCate());
        // The private scene's team id joins my id and the friend's with "|", for example 5 and 6
        // give "5|6".
        assertEquals(me.id + "|" + other.id, scene.getTeam().getTid());

        home.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_complain).performClick();
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(ATAnnounceActivity.class.getName(), report.getComponent().getClassName());
        // The report page URL carries report type 2, the reported user, my token and id, and the
        // app id.
        assertEquals(server.url() + "/user/report?type=2&user_id=" + other.id + "&token=" + me.token + "&uin=" + me.id
                + "&appid=YOUR_APP_ID", report.getStringExtra("web_url"));

        home.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Deleting the friend finishes the page with RESULT_DEL_FRIEDN, then the local friend list
        // drops the user.
        waitFor(home::isFinishing);
        assertEquals(HomepageActivity.RESULT_DEL_FRIEDN, shadowOf(home).getResultCode());
        assertFalse(server.social.isFriend(me.id, other.id));
        waitFor(() -> !FriendUtils.isMyFriend(String.valueOf(other.id)));
    }
}
