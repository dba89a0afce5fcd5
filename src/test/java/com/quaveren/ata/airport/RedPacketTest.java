package com.quaveren.ata.airport;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.redpacket.BaseRedPacketDialog;
import com.quaveren.ata.ui.dialog.redpacket.OpenRedPacketDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendFriendHBDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendRandomHbDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendSceneHbDialog;
import com.quaveren.ata.ui.fragment.ATAirportFragment;
import com.quaveren.ata.ui.fragment.ATNewScenarioFragment;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SelectFriendActivity;
import com.quaveren.ata.ui.user.ATWalletActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;
import backend.Planes;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private BackendServer server;
    private backend.Accounts.User me;

    /**
     * ATMainActivity.currentScene is static and outlives each test's activities, so it is cleared
     * both before and after each test; tearDown also resets the in-memory NIM replacement that the
     * sign-in logs into.
     */
    @Before
    public void setUp() throws Exception {
        server = backend();
        me = signedIn("Mia");
        AirportSupport.freshProcess();
        ATMainActivity.currentScene = null;
    }

    @After
    public void tearDown() {
        ATMainActivity.currentScene = null;
        com.netease.nimlib.InMemoryNim.reset();
    }

    /** Mia's own scene, entered as the engine hands over the scene tapped, with Bob in it. */
    private ATMainActivity enterScene(backend.Accounts.User bob) throws Exception {
        // The scene is added at 116.397, 39.908 with Bob as a member, and the stored Location
        // preferences get the same coordinates before the page opens.
        JSONObject scene = server.mainScreen.addScene(me.id, "湖边", 0, 116.397, 39.908);
        server.scenes.scene(scene.getInt("Id")).members.add(bob.id);
        // userInfoBean is static; clearing it lets the wait below see this page's own user-info
        // load rather than a value left from an earlier test.
        ATMainActivity.userInfoBean = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("Location", 0).edit()
                .putString("longitude", "116.397").putString("latitude", "39.908").commit();
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.MAIN_SCENE);
        waitFor(() -> ATMainActivity.userInfoBean != null);
        // The page is told its surface exists before main_a, the engine's scene tap, is delivered;
        // the wait ends once ATNewScenarioFragment is attached.
        main.surfaceCreated(null);
        AirportSupport.engine("main_a", scene.toString());
        waitFor(() -> AirportSupport.fragment(main, ATNewScenarioFragment.class) != null);
        return main;
    }

    private Dialog randomRedPacket() {
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        AirportSupport.fragment(main, ATAirportFragment.class).getView().findViewById(R.id.btn_random_hb).performClick();
        // The tap alone is followed by the plane_k engine call, as in every test here, before the
        // dialog's contents are read.
        AirportSupport.engine("plane_k", "{}");
        return AirportSupport.fragment(main, SendRandomHbDialog.class).getDialog();
    }

    @Test
    public void aRandomRedPacketIsOrderedAndEndsUnpaid() throws Exception {
        Dialog dialog = randomRedPacket();
        // The backend server is started once and shared by all tests, so the order count is taken
        // before sending and the check below is relative to it.
        int orders = server.planes.redPacks.size();
        ((EditText) dialog.findViewById(R.id.et_hbgs)).setText("3");
        ((EditText) dialog.findViewById(R.id.et_money)).setText("5");
        View send = dialog.findViewById(R.id.btn_send);
        assertTrue(send.isEnabled());
        send.performClick();
        // By the time the payment-failure toast shows, the order exists: exactly one new pack,
        // amount "5" stored as "5.00", count 3, unpaid, and confirm_plane never called.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Planes.RedPack pack = AirportTest.last(server.planes.redPacks.values());
        assertEquals(orders + 1, server.planes.redPacks.size());
        assertEquals("5.00", pack.amount);
        assertEquals(3, pack.count);
        assertFalse(pack.paid);
        assertEquals(0, server.hits("/api/redpack/confirm_plane"));
    }

    @Test
    public void redPacketAmountAndCountRulesHoldTheSendButton() {
        Dialog dialog = randomRedPacket();
        EditText count = dialog.findViewById(R.id.et_hbgs);
        EditText money = dialog.findViewById(R.id.et_money);
        TextView tip = dialog.findViewById(R.id.tv_tip);
        // A count of 12 is cut back to 10 and the tip explains why.
        count.setText("12");
        assertEquals("10", count.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.red_pack_count_more_than_10), tip.getText().toString());
        // 0.05 spread over 10 packets is 0.005 each, below the 0.01 minimum, so the tip changes
        // and send is disabled.
        money.setText("0.05");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.single_red_pack_money_less_than_001), tip.getText().toString());
        assertFalse(dialog.findViewById(R.id.btn_send).isEnabled());
        // An amount of 300 is capped and rewritten as "200.00" and the tip shows the 200 limit.
        money.setText("300");
        assertEquals("200.00", money.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.red_pack_money_more_than_200), tip.getText().toString());
    }

    @Test
    public void openingAPlanesRedPacketAsksForAlipayBindingWhichFailsOffline() throws Exception {
        backend.Accounts.User bob = server.accounts.create("13900000401", "password1", "Bob");
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        Planes.Plane plane = server.planes.throwPlane(bob, "送你一个红包", 0);
        org.json.JSONObject bean = server.planes.planeBean(plane, me.id).put("redpack", new org.json.JSONObject()
                .put("redpack_id", "999").put("redpack_passkey", "x").put("wishing", "恭喜发财"));
        // plane_a with the plane bean plus a redpack object adds OpenRedPacketDialog while it is
        // still invisible; the following plane_k call reveals it.
        AirportSupport.engine("plane_a", bean.toString());
        OpenRedPacketDialog open = AirportSupport.fragment(main, OpenRedPacketDialog.class);
        assertEquals(View.INVISIBLE, open.getView().getVisibility());
        AirportSupport.engine("plane_k", "{}");
        assertEquals(View.VISIBLE, open.getView().getVisibility());
        // Bind requests are counted before the tap; the equal count after the
        // authorization-failure toast shows that the attempt ended on the device without a bind
        // request reaching the server.
        int binds = server.hits("/api/redpack/bind_alipay");
        open.getView().findViewById(R.id.btn_send).performClick();
        waitFor(() -> "支付宝授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(binds, server.hits("/api/redpack/bind_alipay"));
    }

    @Test
    public void aPlanesRedPacketClosedBeforeItsOpeningIsAnsweredStaysClosed() throws Exception {
        backend.Accounts.User bob = server.accounts.create("13900000405", "password1", "Bob");
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        Planes.Plane plane = server.planes.throwPlane(bob, "送你一个红包", 0);
        AirportSupport.engine("plane_a", server.planes.planeBean(plane, me.id).put("redpack", new JSONObject()
                .put("redpack_id", "999").put("redpack_passkey", "x").put("wishing", "恭喜发财")).toString());
        AirportSupport.engine("plane_k", "{}");
        View open = AirportSupport.fragment(main, OpenRedPacketDialog.class).getView();
        // the answer comes only after the dialog is closed
        java.util.concurrent.CountDownLatch closed = com.quaveren.ata.AppTestSupport.holdAnswers("/api/redpack/open_plane");
        int asked = server.hits("/api/redpack/open_plane");
        open.findViewById(R.id.btn_send).performClick();
        waitFor(() -> server.hits("/api/redpack/open_plane") > asked);
        open.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        closed.countDown();
        // Waiting until no request is in flight makes sure the late answer has been applied on the
        // main looper, so the null check shows it did not bring the dialog back.
        waitFor(com.quaveren.ata.AppTestSupport::noRequestInFlight);
        assertEquals(null, AirportSupport.fragment(main, OpenRedPacketDialog.class));
    }

    @Test
    public void aFriendRedPacketGoesToTheFriendPickedAndEndsUnpaid() throws Exception {
        backend.Accounts.User bob = server.accounts.create("13900000402", "password1", "Bob");
        server.social.befriend(me.id, bob.id);
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        AirportSupport.fragment(main, ATAirportFragment.class).getView().findViewById(R.id.btn_friend_hb).performClick();
        AirportSupport.engine("plane_k", "{}");
        Dialog dialog = AirportSupport.fragment(main, SendFriendHBDialog.class).getDialog();
        ((EditText) dialog.findViewById(R.id.et_money)).setText("8");
        View send = dialog.findViewById(R.id.btn_send);
        // An amount alone leaves send disabled; it becomes enabled only after a friend is picked.
        assertFalse(send.isEnabled());
        dialog.findViewById(R.id.iv_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        SelectFriendActivity friends = Robolectric.buildActivity(SelectFriendActivity.class, pick.intent).setup().get();
        RecyclerView list = friends.findViewById(R.id.lv_friends);
        // The friend list is awaited at two rows, and the row at adapter position 1 is tapped as
        // Bob's; the name check after the result confirms the pick.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A measure and a tall layout pass create the view holders that
        // findViewHolderForAdapterPosition looks up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_parent).performClick();
        // The pick result is passed back to the main activity by hand, which hands it on to the
        // open dialog.
        shadowOf(main).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Planes.RedPack pack = AirportTest.last(server.planes.redPacks.values());
        // The stored order carries the friend-packet type, Bob as recipient and the amount "8" as
        // "8.00", and stays unpaid.
        assertEquals(BaseRedPacketDialog.TYPE_PLANE_FRIEND, pack.type);
        assertEquals(bob.id, pack.to);
        assertEquals("8.00", pack.amount);
        assertFalse(pack.paid);
        assertEquals(0, server.hits("/api/redpack/confirm_plane"));
    }

    @Test
    public void aSceneRedPacketFromTheInputPanelEndsUnpaid() throws Exception {
        ATMainActivity main = enterScene(server.accounts.create("13900000403", "password1", "Bob"));
        // module_l with packet_type red_bird opens the scene packet dialog; 2 packets worth 6 in
        // total are ordered and the order is checked the same way as the airport ones.
        AirportSupport.engine("module_l", "{\"packet_type\":\"red_bird\"}");
        Dialog dialog = AirportSupport.fragment(main, SendSceneHbDialog.class).getDialog();
        ((EditText) dialog.findViewById(R.id.et_hbgs)).setText("2");
        ((EditText) dialog.findViewById(R.id.et_money)).setText("6");
        dialog.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Planes.RedPack pack = AirportTest.last(server.planes.redPacks.values());
        assertEquals(BaseRedPacketDialog.TYPE_SCENE, pack.type);
        assertEquals(2, pack.count);
        assertFalse(pack.paid);
        assertEquals(0, server.hits("/api/redpack/confirm_scene"));
    }

    @Test
    public void aPaidSceneRedPacketOpensIntoTheWalletAndLinksItsDetail() throws Exception {
        backend.Accounts.User bob = server.accounts.create("13900000404", "password1", "Bob");
        ATMainActivity main = enterScene(bob);
        // Bob paid his packet on his own phone; Mia bound her Alipay account before
        Planes.RedPack pack = server.planes.redPack(bob, BaseRedPacketDialog.TYPE_SCENE, -1, "4.00", 2);
        server.planes.paid(pack);
        server.planes.bindAlipay(me.id);
        // module_k carries the sender and the pack's id and passkey; the dialog titles it with the
        // sender's nickname followed by "的红包".
        AirportSupport.engine("module_k", new JSONObject().put("id", "77").put("nickname", "Bob").put("head_img", "")
                .put("user_id", String.valueOf(bob.id)).put("redpack", new JSONObject().put("wishing", "恭喜发财")
                        .put("redpack_passkey", pack.passkey).put("theme_id", 0).put("redpack_id", String.valueOf(pack.id)))
                .toString());
        View open = AirportSupport.fragment(main, OpenRedPacketDialog.class).getView();
        assertEquals("Bob的红包", ((TextView) open.findViewById(R.id.tv_name)).getText().toString());
        open.findViewById(R.id.btn_send).performClick();
        TextView money = open.findViewById(R.id.tv_money_received);
        // The 4.00 pack in 2 packets gives Mia 2.0, and the server records her as the only opener.
        waitFor(() -> "2.0".equals(money.getText().toString()));
        assertEquals(Collections.singletonList(me.id), pack.openedBy);

        // The right-hand link opens ATAnnounceActivity with the pack's id as rec_id in its extras.
        open.findViewById(R.id.tv_right).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ATAnnounceActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getExtras().toString().contains("rec_id=" + pack.id));

        // A freshly built wallet lists one record for the received packet, shown with a sign and
        // two decimals as "+2.00".
        ATWalletActivity wallet = Robolectric.buildActivity(ATWalletActivity.class).setup().get();
        ListView records = wallet.findViewById(R.id.lv_wallet);
        waitFor(() -> records.getAdapter().getCount() == 1);
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("领取红包", ((TextView) row.findViewById(R.id.tv_redPacket_name)).getText().toString());
        assertEquals("+2.00", ((TextView) row.findViewById(R.id.tv_balance_payments)).getText().toString());
    }
}
