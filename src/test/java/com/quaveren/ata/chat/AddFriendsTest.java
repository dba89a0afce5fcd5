/*
 * Drives the add-friends screen under Robolectric against the backend test server. Each test
 * reaches the screen the way a user does, from the friend tab of the main activity. It then checks
 * recommendation batches, a greeting that becomes a friend request, QQ and WeChat sharing, search
 * by id, scanning a code and refusing an empty greeting. setUp seeds seven other accounts and
 * signs one user in before building the main activity, so there are other users to recommend.
 * Server-side effects are read from the server's recorded requests, hits and shares, not from the
 * UI.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.RecommendBean;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.fragment.ATAddNewFriendsActivity;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.HomepageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import backend.Accounts;
import backend.BackendServer;
import backend.Social;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {

    /**
     * Kept so closeMain can take the main activity down after each test; it stays null if setUp
     * fails before building it, which the null check covers.
     */
    private org.robolectric.android.controller.ActivityController<ATMainActivity> main;

    private BackendServer server;
    private Accounts.User me;
    private ATAddNewFriendsActivity addFriends;

    @org.junit.After
    public void closeMain() {
        if (main != null) {
            // Runs the lifecycle in reverse of setup() so each test starts without a live main
            // activity from the previous one.
            main.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = backend();
        for (int i = 0; i < 7; i++) {
            // The phone number reads the account count on every pass, so each one differs: on an
            // empty server the first is 13640000000, the next 13640000001, and so on.
            server.accounts.create("136" + (40000000 + server.accounts.all().size()), "password1", "U" + i);
        }
        // The suffix is the account count after seeding, so the name stays distinct from U0 to U6;
        // on an empty server it would be Mia7.
        me = signedIn("Mia" + server.accounts.all().size());
        ATMainActivity home = (main = Robolectric.buildActivity(ATMainActivity.class).setup()).get();
        MainFragment mainFragment = (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The friend fragment must be shown before its add-friend row can be found; the click only
        // records an intent, so the next activity is built by hand from it.
        mainFragment.showFriendFragment();
        mainFragment.getView().findViewById(R.id.rl_add_friend).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ATAddNewFriendsActivity.class.getName(), next.getComponent().getClassName());
        addFriends = Robolectric.buildActivity(ATAddNewFriendsActivity.class, next).setup().get();
    }

    /**
     * Collects the user id of every adapter item, casting each to the recommendation list bean. A
     * set makes the comparison of two batches ignore order.
     */
    private Set<Integer> shownIds(ListView list) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((RecommendBean.DataBean.ListBean) list.getAdapter().getItem(i)).getUser_id());
        }
        return ids;
    }

    @Test
    public void recommendationsChangeBatchAndAGreetingSendsTheRequest() throws Exception {
        ListView list = addFriends.findViewById(R.id.gv_tools);
        // The list fills asynchronously, so the first batch is recorded only once it has rows; it
        // must never include the signed-in user.
        waitFor(() -> list.getAdapter().getCount() > 0);
        Set<Integer> first = shownIds(list);
        assertFalse(first.contains(me.id));
        addFriends.findViewById(R.id.tv_change_data).performClick();
        // Changing the batch counts as done once the shown ids differ from the first set, so a
        // batch identical to the first would keep this waiting.
        waitFor(() -> !shownIds(list).equals(first));

        // getView binds a fresh row for position 0 outside layout; clicking it must open that
        // user's homepage, whose user_id extra becomes the greeting's target.
        list.getAdapter().getView(0, null, list).performClick();
        Intent home = shadowOf(addFriends).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        String userId = home.getStringExtra("user_id");

        // the card's "add friend": the greeting comes back to this screen under 196
        ATAddFriendMessageActivity.start(addFriends, "我是Mia", userId);
        // start launches for a result, so the greeting activity is built from the recorded intent
        // and its result is handed back by hand further down.
        Intent greetIntent = shadowOf(addFriends).getNextStartedActivityForResult().intent;
        ATAddFriendMessageActivity greet = Robolectric.buildActivity(ATAddFriendMessageActivity.class, greetIntent).setup().get();
        ((EditText) greet.findViewById(R.id.ate_greet)).setText("交个朋友");
        greet.findViewById(R.id.tb_send).performClick();
        // A non-empty greeting finishes the greeting screen; the request reaches the server only
        // after the add-friends screen receives that result.
        assertTrue(greet.isFinishing());
        shadowOf(addFriends).receiveResult(greetIntent, shadowOf(greet).getResultCode(), shadowOf(greet).getResultIntent());
        waitFor(() -> {
            for (Social.Request r : server.social.requests()) {
                if (r.from == me.id && String.valueOf(r.to).equals(userId) && "交个朋友".equals(r.greet)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void qqAndWeChatShareTheLinkToThisUsersFriendRequest() throws Exception {
        // Thumbnail hits before the clicks; the wait expects exactly one more fetch for both share
        // buttons together.
        int thumbs = server.hits("/s/icon.png");
        addFriends.findViewById(R.id.rl_add_QQ).performClick();
        addFriends.findViewById(R.id.rl_wechat).performClick();
        waitFor(() -> server.hits("/s/icon.png") == thumbs + 1);
        // Runs the main looper on by a second so work still pending after the fetch can record
        // both shares.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, server.shares.of(me.id).size());
        android.net.Uri link = android.net.Uri.parse(server.shares.of(me.id).get(0).getString("share_url"));
        // As a browsable VIEW intent the link must resolve to SplashActivity, so opening it from a
        // browser lands in this app.
        assertEquals(SplashActivity.class.getName(), new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
                .resolveActivity(addFriends.getPackageManager()).getClassName());
        // The jump parameter is JSON naming the target page and the sharing user's id, held as a
        // string.
        org.json.JSONObject jump = new org.json.JSONObject(link.getQueryParameter("jump"));
        assertEquals("friend_request_agree", jump.getString("page"));
        assertEquals(String.valueOf(me.id), jump.getString("share_user_id"));
    }

    @Test
    public void searchingAnUnknownIdShowsNoData() {
        EditText search = addFriends.findViewById(R.id.at_search);
        search.setText("99999999");
        // No account has this id; the search runs on the keyboard's search action, not on a
        // button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "哎呀没有数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scanningAForeignCodeShowsTheToast() {
        addFriends.findViewById(R.id.rl_QRcode).performClick();
        Intent scan = shadowOf(addFriends).getNextStartedActivityForResult().intent;
        // A scan result that is not one of the app's codes must produce the not-found toast at
        // once, with no waiting.
        shadowOf(addFriends).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com/x"));
        assertEquals("未找到ARchat二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyGreetingIsRefused() {
        // Any id other than mine will do, because the greeting is refused before anything is sent.
        ATAddFriendMessageActivity.start(addFriends, "我是Mia", String.valueOf(me.id + 1));
        Intent greetIntent = shadowOf(addFriends).getNextStartedActivityForResult().intent;
        ATAddFriendMessageActivity greet = Robolectric.buildActivity(ATAddFriendMessageActivity.class, greetIntent).setup().get();
        ((EditText) greet.findViewById(R.id.ate_greet)).setText("  ");
        greet.findViewById(R.id.tb_send).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(greet.isFinishing());
    }
}
