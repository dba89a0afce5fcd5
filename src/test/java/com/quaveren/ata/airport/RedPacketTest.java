package com.quaveren.ata.airport;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.redpacket.OpenRedPacketDialog;
import com.quaveren.ata.ui.dialog.redpacket.SendRandomHbDialog;
import com.quaveren.ata.ui.fragment.ATAirportFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Planes;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private BackendServer server;
    private backend.Accounts.User me;

    @Before
    public void setUp() throws Exception {
        server = backend();
        me = signedIn("Mia");
        AirportSupport.freshProcess();
    }

    private Dialog randomRedPacket() {
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        AirportSupport.fragment(main, ATAirportFragment.class).getView().findViewById(R.id.btn_random_hb).performClick();
        AirportSupport.engine("plane_k", "{}");
        return AirportSupport.fragment(main, SendRandomHbDialog.class).getDialog();
    }

    @Test
    public void aRandomRedPacketIsOrderedAndEndsUnpaid() throws Exception {
        Dialog dialog = randomRedPacket();
        int orders = server.planes.redPacks.size();
        ((EditText) dialog.findViewById(R.id.et_hbgs)).setText("3");
        ((EditText) dialog.findViewById(R.id.et_money)).setText("5");
        View send = dialog.findViewById(R.id.btn_send);
        assertTrue(send.isEnabled());
        send.performClick();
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
        count.setText("12");
        assertEquals("10", count.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.red_pack_count_more_than_10), tip.getText().toString());
        money.setText("0.05");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.single_red_pack_money_less_than_001), tip.getText().toString());
        assertFalse(dialog.findViewById(R.id.btn_send).isEnabled());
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
        AirportSupport.engine("plane_a", bean.toString());
        OpenRedPacketDialog open = AirportSupport.fragment(main, OpenRedPacketDialog.class);
        assertEquals(View.INVISIBLE, open.getView().getVisibility());
        AirportSupport.engine("plane_k", "{}");
        assertEquals(View.VISIBLE, open.getView().getVisibility());
        int binds = server.hits("/api/redpack/bind_alipay");
        open.getView().findViewById(R.id.btn_send).performClick();
        waitFor(() -> "支付宝授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(binds, server.hits("/api/redpack/bind_alipay"));
    }
}
