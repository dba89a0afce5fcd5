/*
 * Checks three lists from a user's side: the blacklist, the wallet records and the scenes shared
 * with another user. Each test puts its data into the backend directly before the app starts, so
 * the app's first loads already see it. It then waits for the list adapter's count and reads the
 * row views. Every test uses its own fixed phone number for the other account.
 */
package com.quaveren.ata.me;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.ATCommonSceneActivity;
import com.quaveren.ata.ui.user.ATWalletActivity;
import com.quaveren.ata.ui.user.BlackListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void blacklistShowsTheBlockedUserAndRemovesHim() throws Exception {
        Accounts.User me = signedIn("拉黑者");
        Accounts.User other = server.accounts.create("13700000001", "x", "被拉黑");
        // The block is posted to the backend as the signed-in user before the main screen starts,
        // so the app has to load it from the server.
        MeScreens.call(server, me, "/api/blacklist/add", "target_user_id=" + other.id);
        ATMainActivity main = MeScreens.main();
        // The local ObjectBox store keyed by the blocked user's id must hold the entry before the
        // list is opened.
        waitFor(() -> MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(other.id) != null);
        // Grid position 6 is the blacklist entry.
        MeScreens.tapGrid(MeScreens.mePage(main), 6);
        BlackListActivity blacklist = MeScreens.open(main, BlackListActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = blacklist.findViewById(R.id.lv_friends);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Laid out the same way as in tapGrid, so that a view holder exists for position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("被拉黑", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The delete button is clicked directly, without swiping the row open first.
        row.findViewById(R.id.swipe_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Removal must reach both sides: the backend no longer lists the block, and the local box
        // no longer holds the id.
        assertFalse(server.profiles.blacklisted(me.id, other.id));
        assertNull(MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(other.id));
    }

    @Test
    public void walletListsTheRedPacketRecords() throws Exception {
        Accounts.User me = signedIn("钱包");
        server.profiles.addWalletRecord(me.id, "wallet_icon1", "领取红包", "+1.00", true);
        ATMainActivity main = MeScreens.main();
        // Grid position 2 is the wallet entry.
        MeScreens.tapGrid(MeScreens.mePage(main), 2);
        ATWalletActivity wallet = MeScreens.open(main, ATWalletActivity.class);
        ListView list = wallet.findViewById(R.id.lv_wallet);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built by asking the adapter for a view with no convertView, so the ListView
        // never needs to be laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("领取红包", ((TextView) row.findViewById(R.id.tv_redPacket_name)).getText().toString());
        assertEquals("+1.00", ((TextView) row.findViewById(R.id.tv_balance_payments)).getText().toString());
        // With one record present, the empty-state view must be gone.
        assertEquals(View.GONE, wallet.findViewById(R.id.wallet_empty).getVisibility());
    }

    @Test
    public void commonScenesWithAnotherUser() throws Exception {
        Accounts.User me = signedIn("共同");
        Accounts.User other = server.accounts.create("13700000002", "x", "好友");
        int commonId = 0;
        // The other user gets two scenes, and the signed-in user is added as a member of only the
        // first, so exactly one scene is shared and its id is kept in commonId.
        for (int id = 1; id <= 2; id++) {
            int scene = server.mainScreen.addScene(other.id, "场景" + id, 0, 116.397, 39.908).getInt("Id");
            if (id == 1) {
                server.scenes.scene(scene).members.add(me.id);
                commonId = scene;
            }
        }
        ATMainActivity main = MeScreens.main();
        // as the friend card's common-scene row opens it
        Intent intent = new Intent(main, ATCommonSceneActivity.class).putExtra("user_id", String.valueOf(other.id))
                .putExtra("user_name", "好友").putExtra("is_mine", false);
        ATCommonSceneActivity common = Robolectric.buildActivity(ATCommonSceneActivity.class, intent).setup().get();
        ListView list = common.findViewById(R.id.rv_common);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The one row's item is a ProfileBean whose id must equal the shared scene's id.
        assertEquals(commonId, ((com.quaveren.ata.module.bean.ProfileBean) list.getAdapter().getItem(0)).getId());
    }
}
