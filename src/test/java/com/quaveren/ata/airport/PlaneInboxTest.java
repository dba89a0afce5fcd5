package com.quaveren.ata.airport;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.dialog.CreatePlaneDialogV2;
import com.quaveren.ata.ui.fragment.ATAirportFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.PlaneListActivity;
import com.quaveren.ata.ui.scene.PlaneMapActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendServer;
import backend.Planes;

@RunWith(RobolectricTestRunner.class)
public class PlaneInboxTest {

    private BackendServer server;
    private Accounts.User me;

    @Before
    public void setUp() throws Exception {
        server = backend();
        me = signedIn("Mia");
        AirportSupport.freshProcess();
    }

    /**
     * Measures and lays out the list at 1080x1920 so its rows are bound; without a layout pass
     * getChildAt returns null. The index is a child index, which matches the adapter position only
     * while every row fits on screen.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void theInboxOpensAPlanesTrackAndTheReplyGoesOneToOne() throws Exception {
        Accounts.User bob = server.accounts.create("13900000301", "password1", "Bob");
        Planes.Plane plane = server.planes.throwPlane(me, "谁捡到我的飞机", 0);
        server.planes.replyPlane(bob, plane, me.id, "我捡到啦", 0);

        // The inbox is opened for result, so later results can be handed back along toList and
        // toMap.
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        View page = AirportSupport.fragment(main, ATAirportFragment.class).getView();
        page.findViewById(R.id.btn_plane_list).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(main).getNextStartedActivityForResult();
        PlaneListActivity inbox = Robolectric.buildActivity(PlaneListActivity.class, toList.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = inbox.findViewById(R.id.swipe_target);
        // The inbox rows arrive after an HTTP answer on another thread; waitFor pumps the main
        // looper until the single plane is listed.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        assertEquals("我捡到啦", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Bob's one reply shows as an unread count of "1"; after the end-tab button is clicked the
        // badge is gone. The row is looked up again because rebinding can replace the child view.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_badge)).getText().toString());
        inbox.findViewById(R.id.btn_tab_end).performClick();
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.tv_badge).getVisibility());

        // the server's postmark ids run above the int range, as its sample shows
        BackendServer.Handler track = server.handler("/api/plane/map");
        // Wraps the map answer so that the first message's postmark_id becomes 20000000048, which
        // is above Integer.MAX_VALUE (2147483647); the header wait below passes only if the screen
        // still loads such a plane.
        server.route("/api/plane/map", p -> {
            JSONObject data = (JSONObject) track.handle(p);
            data.getJSONArray("msgList").getJSONObject(0).put("postmark_id", 20000000048L);
            return data;
        });
        row(rows, 0).findViewById(R.id.item_root).performClick();
        ShadowActivity.IntentForResult toMap = shadowOf(inbox).getNextStartedActivityForResult();
        assertEquals(PlaneMapActivity.class.getName(), toMap.intent.getComponent().getClassName());
        PlaneMapActivity map = Robolectric.buildActivity(PlaneMapActivity.class, toMap.intent).setup().get();
        TextView header = map.findViewById(R.id.tv_content);
        waitFor(() -> "谁捡到我的飞机".equals(header.getText().toString()));
        RecyclerView replies = map.findViewById(R.id.swipe_target);
        // Restores the unwrapped handler so later requests on the path answer normally.
        server.route("/api/plane/map", track);
        assertEquals(1, replies.getAdapter().getItemCount());
        View reply = row(replies, 0);
        assertEquals("我捡到啦", ((TextView) reply.findViewById(R.id.content_tv)).getText().toString());
        reply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the profile card, not the loading dialog its request may show after it
        Dialog profile = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ChatDialog).reduce((a, b) -> b).get();
        // the reply answers once the profile has loaded
        waitFor(() -> {
            profile.findViewById(R.id.iv_revert).performClick();
            return map.isFinishing();
        });
        Intent target = shadowOf(map).getResultIntent();
        // The map screen's result names the replier under "to_user_id"; the default of 0 would
        // fail the check if the extra were missing.
        assertEquals(bob.id, target.getIntExtra("to_user_id", 0));

        // Results are passed back by hand: from the map to the inbox, which must answer RESULT_OK
        // and forward the intent, then from the inbox to the main activity, which opens
        // CreatePlaneDialogV2 for the reply.
        shadowOf(inbox).receiveResult(toMap.intent, Activity.RESULT_OK, target);
        assertEquals(Activity.RESULT_OK, shadowOf(inbox).getResultCode());
        shadowOf(main).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(inbox).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog p2p = AirportSupport.fragment(main, CreatePlaneDialogV2.class).getDialog();
        ((TextView) p2p.findViewById(R.id.at_edit_text)).setText("明天一起喝咖啡");
        p2p.findViewById(R.id.send).performClick();
        // Three messages are expected: Mia's thrown plane, Bob's reply and the new one. The new
        // message's chat_id is "<plane id>@<Bob's id>", so it goes only to Bob.
        waitFor(() -> plane.msgs.size() == 3);
        assertEquals("明天一起喝咖啡", plane.msgs.get(2).getString("content"));
        assertEquals(plane.id + "@" + bob.id, plane.msgs.get(2).getString("chat_id"));
    }

    @Test
    public void aQuickSecondTapOnARowsDeleteRemovesNoOtherPlane() throws Exception {
        Accounts.User bob = server.accounts.create("13900000302", "password1", "Bob");
        for (String text : new String[] {"第一架飞机", "第二架飞机"}) {
            server.planes.replyPlane(bob, server.planes.throwPlane(me, text, 0), me.id, "收到", 0);
        }
        ATMainActivity main = AirportSupport.openPage(server, ATMainActivity.AIRPORT_SCENE);
        AirportSupport.fragment(main, ATAirportFragment.class).getView().findViewById(R.id.btn_plane_list).performClick();
        PlaneListActivity inbox = Robolectric.buildActivity(PlaneListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rows = inbox.findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Both clicks land on the same delete view with no looper pumping in between; one row must
        // remain, so the second tap must not remove the plane that moved into first place.
        View delete = row(rows, 0).findViewById(R.id.swipe_delete);
        delete.performClick();
        delete.performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
