/*
 * Tests the main screen's airport page: its banner and catch counter, throwing a plane, catching
 * one and replying, the no-catches-left answer, a photo on a new plane, and reading a received
 * plane. Each test signs in a new account, resets the engine's static state and opens the airport
 * page. AirportSupport.engine hands the app the event names and JSON the engine would send, and
 * the server's Planes store is checked for what the app sent. The counter starts at 10 catches and
 * moves by one per throw or catch.
 */
package com.quaveren.ata.airport;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.ui.dialog.CaughtPlaneDialog;
import com.quaveren.ata.ui.dialog.CreatePlaneDialogV2;
import com.quaveren.ata.ui.dialog.SendPlaneResultDialog;
import com.quaveren.ata.ui.fragment.ATAirportFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;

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
import backend.Planes;

@RunWith(RobolectricTestRunner.class)
public class AirportTest {

    private BackendServer server;
    /**
     * The account signedIn made for this test; it is the sender of thrown planes and the one who
     * catches.
     */
    private Accounts.User me;
    /**
     * Set by airport() or by the sign-in test; fragment() searches this activity.
     */
    private ATMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        me = signedIn("Mia");
        AirportSupport.freshProcess();
        java.lang.reflect.Field tips = ATAirportFragment.class.getDeclaredField("showTips");
        tips.setAccessible(true);
        tips.setBoolean(null, true);
    }

    private View airport() {
        main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        return fragment(ATAirportFragment.class).getView();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        return AirportSupport.fragment(main, type);
    }

    private static void engine(String name, String content) {
        AirportSupport.engine(name, content);
    }

    /**
     * Returns the last item in the collection's iteration order, or null for an empty one.
     */
    static <T> T last(java.util.Collection<T> items) {
        T last = null;
        for (T item : items) {
            last = item;
        }
        return last;
    }

    @Test
    public void bannerShowsPlanesReceivedAndTheCatchesLeft() throws Exception {
        Accounts.User bob = server.accounts.create("13900000101", "password1", "Bob");
        // Bob throws one plane before the page opens, so the banner reports one plane received.
        server.planes.throwPlane(bob, "你好机场的人", 0);
        View page = airport();
        TextView catches = page.findViewById(R.id.catch_num_tv);
        // The counter is filled from a server answer, so the test waits for text before comparing.
        waitFor(() -> catches.getText().length() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.catch_num, "10"), catches.getText().toString());
        View banner = page.findViewById(R.id.airport_info_rl);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.receive_plane, "1"),
                ((TextView) page.findViewById(R.id.airport_info_tv)).getText().toString());

        // A touch down at (400, 1000) on the page's parent hides the banner.
        page.findViewById(R.id.fl_parent).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 1000, 0));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void signingInFromTheAirportEntryGivesTheServersCatchesAtOnce() throws Exception {
        // Clearing the session makes selecting the airport page start the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
        server.accounts.create("13900000100", "password1", "Nia");
        org.robolectric.android.controller.ActivityController<ATMainActivity> start =
                Robolectric.buildActivity(ATMainActivity.class).setup();
        main = start.get();
        shadowOf(Looper.getMainLooper()).idle();
        main.main_vp.setCurrentItem(ATMainActivity.AIRPORT_SCENE);
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent toLogin = shadowOf(main).getNextStartedActivity();
        com.quaveren.ata.ui.login.ATLoginAndRegisterActivity login =
                Robolectric.buildActivity(com.quaveren.ata.ui.login.ATLoginAndRegisterActivity.class, toLogin).setup().get();
        View screen = login.getSupportFragmentManager().findFragmentByTag("ATLoginFragment").getView();
        ((TextView) screen.findViewById(R.id.at_edit_text_content)).setText("13900000100");
        ((TextView) screen.findViewById(R.id.at_edit_text_pwd)).setText("password1");
        screen.findViewById(R.id.confirm).performClick();
        waitFor(login::isFinishing);
        // Cleared so the wait below sees the profile loaded after the main screen gets the login's
        // intent, not a value left from before.
        ATMainActivity.userInfoBean = null;
        // The login's next intent is delivered to the same main activity through newIntent.
        start.newIntent(shadowOf(login).getNextStartedActivity());
        waitFor(() -> ATMainActivity.userInfoBean != null);

        main.main_vp.setCurrentItem(ATMainActivity.AIRPORT_SCENE);
        View page = fragment(ATAirportFragment.class).getView();
        TextView catches = page.findViewById(R.id.catch_num_tv);
        waitFor(() -> catches.getText().length() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.catch_num, "10"), catches.getText().toString());
        // With the server's catches applied, pressing catch shows the close button at once.
        page.findViewById(R.id.btn_catch_plane).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void throwingAPlaneSendsItAndShowsItsReceivers() throws Exception {
        Accounts.User bob = server.accounts.create("13900000102", "password1", "Bob");
        // The number of planes on the server before the throw; the wait below ends when it grows.
        int planes = server.planes.planes.size();
        View page = airport();
        page.findViewById(R.id.btn_plane).performClick();
        // After plane_k, the new-plane dialog can be found as a fragment.
        engine("plane_k", "{}");
        CreatePlaneDialogV2 create = fragment(CreatePlaneDialogV2.class);
        Dialog dialog = create.getDialog();
        // rb_plane_no2 is checked below as theme 1 on the server.
        dialog.findViewById(R.id.rb_plane_no2).performClick();
        ((TextView) dialog.findViewById(R.id.at_edit_text)).setText("今天天气真好");
        dialog.findViewById(R.id.send).performClick();
        // the engine flies the screenshot and pushes the plane
        engine("plane_i", "{\"angle\":30.0,\"distance\":120.0,\"final_distance\":\"150\"}");
        waitFor(() -> server.planes.planes.size() > planes);
        Planes.Plane plane = last(server.planes.planes.values());
        assertEquals("今天天气真好", plane.content);
        assertEquals(1, plane.theme);
        assertEquals(me.id, plane.from);

        // Each try moves the looper clock 500 ms, because the result dialog is opened by delayed
        // work.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return fragment(SendPlaneResultDialog.class) != null;
        });
        DialogFragment result = fragment(SendPlaneResultDialog.class);
        assertEquals("Bob", ((TextView) result.getDialog().findViewById(R.id.tv_name1)).getText().toString());
        TextView catches = page.findViewById(R.id.catch_num_tv);
        // A successful throw raises the counter from 10 to 11.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.catch_num, "11"), catches.getText().toString());
    }

    @Test
    public void aThrowWhoseAnimationEndsBeforeTheResultDialogStillShowsIt() throws Exception {
        server.accounts.create("13900000103", "password1", "Cai");
        writePlane("风很大的一天");
        engine("plane_i", "{\"angle\":30.0,\"distance\":120.0,\"final_distance\":\"150\"}");
        waitFor(com.quaveren.ata.AppTestSupport::noRequestInFlight);
        // the throw animation ends within the 500 ms before the result dialog opens
        engine("plane_p", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(fragment(SendPlaneResultDialog.class));
    }

    @Test
    public void aTooShortPlaneTextIsRefused() {
        int sent = server.hits("/api/plane/reply");
        // A two-character text is refused, so the dialog stays open and /api/plane/reply gets no
        // new hit.
        Dialog dialog = writePlane("你好");
        assertEquals("请输入大于4字的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(sent, server.hits("/api/plane/reply"));
    }

    /** The airport's new-plane dialog, opened as the engine opens it, with the text written and sent. */
    private Dialog writePlane(String text) {
        airport().findViewById(R.id.btn_plane).performClick();
        engine("plane_k", "{}");
        Dialog dialog = fragment(CreatePlaneDialogV2.class).getDialog();
        ((TextView) dialog.findViewById(R.id.at_edit_text)).setText(text);
        dialog.findViewById(R.id.send).performClick();
        return dialog;
    }

    private View caughtPlaneReply(View page) {
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.vp_reply_plane);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Pressing reply moves the pager to its second page, whose current view holds the reply
        // field.
        pager.findViewById(R.id.tv_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        return ((com.quaveren.ata.adapter.OpenPlaneAdapter) pager.getAdapter()).getCurrentView();
    }

    @Test
    public void catchingAPlaneOpensItAndTheReplyGoesToItsThrower() throws Exception {
        View page = airport();
        TextView catches = page.findViewById(R.id.catch_num_tv);
        waitFor(() -> catches.getText().length() > 0);
        Accounts.User bob = server.accounts.create("13900000103", "password1", "Bob");
        Planes.Plane plane = server.planes.throwPlane(bob, "有人在吗？", 2);

        page.findViewById(R.id.btn_catch_plane).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_close).getVisibility());
        // The catch result is built by the server's Planes store for this user and passed as
        // plane_s content, as the engine would pass it after a catch.
        engine("plane_s", server.planes.catchPlane(me.id).toString());
        Dialog caught = ShadowDialog.getLatestDialog();
        assertTrue(caught instanceof CaughtPlaneDialog);
        // One catch lowers the counter from 10 to 9.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.catch_num, "9"), catches.getText().toString());
        caught.findViewById(R.id.btn_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View reply = caughtPlaneReply(page);
        ((TextView) reply.findViewById(R.id.at_edit_text)).setText("我在这里呢");
        reply.findViewById(R.id.iv_reply_plane).performClick();
        // The reply is the plane's second message, at index 1.
        waitFor(() -> plane.msgs.size() == 2);
        assertEquals("我在这里呢", plane.msgs.get(1).getString("content"));
        assertEquals(me.id, plane.msgs.get(1).getInt("user_id"));
        // chat_id joins the plane id and the replier's id with "@": plane 7 and user 42 give
        // "7@42".
        assertEquals(plane.id + "@" + me.id, plane.msgs.get(1).getString("chat_id"));
    }

    @Test
    public void withNoCatchLeftTheEngineAnswer13001ShowsTheNoChanceDialog() throws Exception {
        View page = airport();
        TextView catches = page.findViewById(R.id.catch_num_tv);
        waitFor(() -> catches.getText().length() > 0);
        page.findViewById(R.id.btn_catch_plane).performClick();
        // An engine answer with errno 13001 and catch_num 0 shows the no-chance dialog, sets the
        // counter to 0 and shows the back button.
        engine("plane_s", "{\"errno\":13001,\"catch_num\":0}");
        assertEquals("今天10次捕飞机的机会暂时用完了，成功发送纸飞机可以增加次数哦！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atc_content)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.catch_num, "0"), catches.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_back_air).getVisibility());
    }

    @Test
    public void aPhotoOnAPlaneOpensItsDetailAndCanBeRemoved() throws Exception {
        View page = airport();
        page.findViewById(R.id.btn_plane).performClick();
        engine("plane_k", "{}");
        Dialog dialog = fragment(CreatePlaneDialogV2.class).getDialog();
        View photo = dialog.findViewById(R.id.plane_image_iv);
        photo.performClick();
        // Clicking the empty photo slot starts the photo picker for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(me.iwf.photopicker.PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());

        // A real 8x8 PNG is written, so the chosen path points to a file.
        java.io.File file = new java.io.File(main.getFilesDir(), "beach.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>();
        chosen.add(file.getPath());
        // The picker's answer carries the path under SELECTED_PHOTOS, and the edit button then
        // shows.
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("SELECTED_PHOTOS", chosen));
        shadowOf(Looper.getMainLooper()).idle();
        View edit = dialog.findViewById(R.id.edit_pic_iv);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // With a photo chosen, the same click opens the detail screen with the file's path instead
        // of the picker.
        photo.performClick();
        android.content.Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(com.quaveren.ata.ui.CheckPicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(file.getPath(), detail.getStringExtra("pic_path"));

        edit.performClick();
        // The edit button opens a dialog whose delete item removes the photo and hides the edit
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void aReceivedPlaneOpensOnItsPageForReading() throws Exception {
        View page = airport();
        Accounts.User bob = server.accounts.create("13900000104", "password1", "Bob");
        Planes.Plane plane = server.planes.throwPlane(bob, "远方的你好吗", 1);
        // planeBean builds this plane's JSON as the given user sees it. plane_a hands it to the
        // app, which opens it on pager page 0.
        engine("plane_a", server.planes.planeBean(plane, me.id).toString());
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.vp_reply_plane);
        assertEquals(0, pager.getCurrentItem());
        View current = ((com.quaveren.ata.adapter.OpenPlaneAdapter) pager.getAdapter()).getCurrentView();
        assertTrue(((TextView) current.findViewById(R.id.itv_send)).getText().toString().contains("远方的你好吗"));
        assertEquals(View.VISIBLE, current.findViewById(R.id.bg_plane2).getVisibility());
        // the engine has flown the plane's screenshot in and shows it
        engine("plane_k", "{}");
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The bottom buttons stay hidden while the plane is being read.
        assertEquals(View.GONE, page.findViewById(R.id.bottom_btn_container).getVisibility());
    }
}
