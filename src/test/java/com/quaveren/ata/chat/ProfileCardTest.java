/*
 * Covers the profile cards reached from a chat, from the friend page while in a scene, and from
 * the blacklist page. It tests blacklisting and unblacklisting, reporting, and inviting a friend
 * into a scene. setUp makes Bob and befriends him with Mia, so each test starts with exactly one
 * friend. tearDown destroys the main activity and clears the static current scene and the
 * InMemoryNim state. Each blacklist change is checked in three places: on the backend, in the
 * local box of BlacklistIdBean keyed by user id, and in the last base_u payload the app posted,
 * read through SceneVisit.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.FriendUtils;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.ui.dialog.AddFriendsDialog;
import com.quaveren.ata.ui.dialog.FriendDialog;
import com.quaveren.ata.ui.user.BlackListActivity;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.user.ATInviteFriendActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest {

    private BackendServer server;
    private Accounts.User me;
    private Accounts.User bob;
    private ActivityController<ATMainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        SceneVisit.newProcess();
        // Bob is created before Mia signs in; his number adds the account count, so with three
        // accounts already it is 13270000003.
        bob = server.accounts.create("132" + (70000000 + server.accounts.all().size()), "password1", "Bob");
        me = signedIn("Mia");
        // The friendship exists on the server before the app starts, so the first friend-list load
        // brings Bob in.
        server.social.befriend(me.id, bob.id);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ATMainActivity.currentScene = null;
        InMemoryNim.reset();
    }

    /** The friend page of the main screen, once the friend list has arrived. */
    private RecyclerView friendPage() {
        // The controller is stored in main so tearDown can destroy the activity.
        main = SceneVisit.main();
        // The friend page is opened only after the friend list has reached the local store, so
        // Bob's row is there.
        waitFor(() -> FriendUtils.isMyFriend(String.valueOf(bob.id)));
        MainFragment mainFragment = (MainFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        mainFragment.showFriendFragment();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView friends = mainFragment.getView().findViewById(R.id.rv_friend_list);
        friends.measure(0, 0);
        // Laid out so that row 0, Bob's, has a bound holder.
        friends.layout(0, 0, 1000, 2000);
        return friends;
    }

    /** Bob's card from his avatar in our chat, once his profile is in. */
    private static ChatDialog cardFrom(ChatActivity chat) {
        // Position 0 is Bob's incoming message, whose left-side portrait opens his card.
        RecyclerView list = chat.findViewById(R.id.messageListView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_item_portrait_left).performClick();
        // The card is the latest dialog, and its title fills in once Bob's profile loads, hence
        // the wait for his name.
        ChatDialog card = (ChatDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) card.findViewById(R.id.tv_scenario_title)).getText().toString().contains("Bob"));
        return card;
    }

    @Test
    public void aFriendsCardInTheChatPutsHimOnTheBlacklistAndTakesHimOff() throws Exception {
        RecyclerView friends = friendPage();
        // The private-chat button on Bob's row only records an intent, which is then used to build
        // ChatActivity.
        friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_private_chat).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Bob's message is delivered after the chat opens and becomes the first row once the main
        // looper is idled.
        InMemoryNim.receiveMessage(String.valueOf(bob.id), new JSONObject().put("name", "Bob")
                .put("id", String.valueOf(bob.id)).put("content", "在吗").toString());
        shadowOf(Looper.getMainLooper()).idle();

        ChatDialog card = cardFrom(chat);
        // While Bob is not blacklisted the remove button is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.iv_remove_blacklist).getVisibility());
        card.findViewById(R.id.iv_add_to_blacklist).performClick();
        // Adding asks for confirmation in a second dialog, so its confirm button is clicked on the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.profiles.blacklisted(me.id, bob.id));
        assertTrue(MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(bob.id) != null);
        // The base_u payload lists Bob's id first under blacklist.add.
        assertEquals(bob.id, new JSONObject(SceneVisit.last("base_u")).getJSONObject("blacklist").getJSONArray("add").getInt(0));
        // The card closes after blacklisting, so a new card is opened to check the reverse.
        assertFalse(card.isShowing());

        ChatDialog again = cardFrom(chat);
        // The reopened card may learn that Bob is blacklisted only after its title has filled in,
        // so the hidden add button is polled for.
        waitFor(() -> again.findViewById(R.id.iv_add_to_blacklist).getVisibility() == View.GONE);
        again.findViewById(R.id.iv_remove_blacklist).performClick();
        waitFor(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.profiles.blacklisted(me.id, bob.id));
        assertNull(MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(bob.id));
        // Removal is reported the same way, with Bob's id first under blacklist.remove.
        assertEquals(bob.id, new JSONObject(SceneVisit.last("base_u")).getJSONObject("blacklist").getJSONArray("remove").getInt(0));
    }

    /**
     * Returns the first view with the given id on any card page that has a click listener; views
     * without one are skipped, and the test fails when no page has a wired view.
     */
    private static View onCard(FriendDialog card, int id) {
        android.view.ViewGroup pages = card.findViewById(R.id.swipe_target);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View view = pages.getChildAt(i).findViewById(id);
            if (view != null && view.hasOnClickListeners()) {
                return view;
            }
        }
        throw new AssertionError("not on the card");
    }

    @Test
    public void inASceneAFriendsFlipCardReportsHimAndInvitesHimToTheScene() throws Exception {
        // Bob creates the scene before the main screen starts; Mia enters it only after the friend
        // page is ready.
        int sceneId = server.mainScreen.addScene(bob.id, "湖边", 0, 116.397, 39.908).getInt("Id");
        RecyclerView friends = friendPage();
        SceneVisit.enter(server, me, sceneId);
        friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_parent).performClick();
        // The card is opened after entering the scene, so the invite on it targets that scene.
        FriendDialog card = (FriendDialog) ShadowDialog.getLatestDialog();
        SceneVisit.cardShows(card, "Bob");

        onCard(card, R.id.tv_complaints).performClick();
        Intent report = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ATAnnounceActivity.class.getName(), report.getComponent().getClassName());
        // The report URL is the report address with type 2 and Bob's id, followed by more query
        // parameters, hence startsWith and the trailing ampersand.
        assertTrue(report.getStringExtra("web_url").startsWith(ATConstants.USER_REPORT + "?type=2&user_id=" + bob.id + "&"));

        onCard(card, R.id.btn_invite).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The invite screen is built from the recorded intent and must name the scene Mia is in.
        ATInviteFriendActivity invite = Robolectric.buildActivity(ATInviteFriendActivity.class, open).setup().get();
        assertEquals("湖边", ((TextView) invite.findViewById(R.id.tv_scene_name)).getText().toString());
        invite.findViewById(R.id.btn_invite).performClick();
        // The invite screen finishes once the invitation has been sent, and then shows the success
        // toast.
        waitFor(invite::isFinishing);
        assertEquals(invite.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());
        List<IMMessage> sent = new ArrayList<>();
        // Queries up to 10 messages in the P2P session with Bob, anchored on an empty message; the
        // callback fills sent when the main looper is idled.
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(String.valueOf(bob.id),
                SessionTypeEnum.P2P, 0), QueryDirectionEnum.QUERY_OLD, 10, true).setCallback(
                new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable e) {
                        sent.addAll(result);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // The last message collected is the invitation; its udmsg jump points at the scene page,
        // with the scene id as a string.
        JSONObject udmsg = new JSONObject(sent.get(sent.size() - 1).getContent()).getJSONObject("udmsg");
        assertEquals("go_scene", udmsg.getJSONObject("jump").getString("page"));
        assertEquals(String.valueOf(sceneId), udmsg.getJSONObject("jump").getString("scene_id"));
    }

    @Test
    public void aBlockedUsersCardOnTheBlacklistPageTakesHimOff() throws Exception {
        // Bob is blacklisted directly through the HTTP API, bypassing the app, so the app must
        // learn of it from the server when it starts.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url()
                + "/api/blacklist/add?token=" + me.token + "&uin=" + me.id + "&target_user_id=" + bob.id).openConnection();
        assertEquals(200, c.getResponseCode());
        main = SceneVisit.main();
        // The started app copies the server's blacklist into the local box, and the test waits for
        // Bob's entry to appear.
        waitFor(() -> MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(bob.id) != null);
        // the Me page from the tab bar's avatar, then its blacklist entry
        java.lang.reflect.Field avatar = com.quaveren.ata.widget.ATTabView.class.getDeclaredField("ivAvatar");
        avatar.setAccessible(true);
        ((View) avatar.get(main.get().findViewById(R.id.at_tab))).performClick();
        // Runs 500 ms of simulated time so delayed work from the avatar click finishes before the
        // user tab is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        main.get().findViewById(R.id.tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Me page is the child fragment tagged main_user inside the main fragment.
        android.support.v4.app.Fragment mePage = ((MainFragment) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment)).getChildFragmentManager().findFragmentByTag("main_user");
        waitFor(() -> mePage.getView() != null);
        RecyclerView grid = mePage.getView().findViewById(R.id.list_setting);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Position 6 of the settings grid is the entry that opens BlackListActivity, whose intent
        // is read back next.
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        BlackListActivity page = Robolectric.buildActivity(BlackListActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        RecyclerView list = page.findViewById(R.id.lv_friends);
        // The blacklist loads asynchronously and must hold only Bob.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_parent).performClick();

        // A blocked user's card is an AddFriendsDialog whose main button offers removal from the
        // blacklist instead of adding a friend.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddFriendsDialog);
        AddFriendsDialog card = (AddFriendsDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) card.findViewById(R.id.tv_scenario_title)).getText().toString().contains("Bob"));
        TextView button = card.findViewById(R.id.add_friends);
        assertEquals(page.getString(R.string.remove_from_blacklist), button.getText().toString());
        button.performClick();
        // Removal empties the list and closes the card, and Bob is then gone from the server and
        // the local box and is named in the base_u remove list.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(card.isShowing());
        assertFalse(server.profiles.blacklisted(me.id, bob.id));
        assertNull(MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).get(bob.id));
        assertEquals(bob.id, new JSONObject(SceneVisit.last("base_u")).getJSONObject("blacklist").getJSONArray("remove").getInt(0));
    }
}
