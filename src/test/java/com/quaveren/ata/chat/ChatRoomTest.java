/*
 * Exercises a scene's chat room under Robolectric, backed by the test backend and an in-memory
 * NIM. setUp creates Bob, signs the user in, has Bob add a scene with a team, and marks Bob
 * present there. Tests enter the scene through SceneVisit, have Bob speak into the team room, then
 * open the room from the message centre. They check the header, the online members, the history,
 * text and @ messages, pictures, and the way back to the scene. tearDown clears the static current
 * scene and resets InMemoryNim, because both outlive a single test.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.chat.module.list.MsgAdapter;
import com.quaveren.ata.chat.ui.ChatRoomActivity;
import com.quaveren.ata.ui.dialog.ChatDialog;
import com.quaveren.ata.ui.fragment.MainFragment;
import com.quaveren.ata.ui.login.ATSceneMembersActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    private BackendServer server;
    private Accounts.User bob;
    private Accounts.User me;
    /**
     * The scene JSON as the backend returned it; tid is its team id, used as the room id for Bob's
     * messages and checked against recent contacts after leaving.
     */
    private JSONObject scene;
    private String tid;
    private ActivityController<ATMainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        SceneVisit.newProcess();
        // Same numbering as elsewhere: the phone number is 136 followed by 40000000 plus the
        // current account count, e.g. 13640000000 on an empty server.
        bob = server.accounts.create("136" + (40000000 + server.accounts.all().size()), "password1", "Bob");
        me = signedIn("Mia");
        scene = server.mainScreen.addScene(bob.id, "湖边", 0, 116.397, 39.908);
        tid = scene.getJSONObject("team").getString("tid");
        // Bob is marked present directly on the server's scene, so the online count reaches two
        // once the user enters.
        server.scenes.scene(scene.getInt("Id")).present.add(bob.id);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // currentScene is static and survives the activity, so leaving it set would carry one
        // test's scene into the next.
        ATMainActivity.currentScene = null;
        InMemoryNim.reset();
    }

    /** Bob says something in the room that is not a scene message: the scene keeps it as a conversation. */
    private void bobSays(String text) throws Exception {
        // With is_scene_message false the text is kept as ordinary conversation; idling the looper
        // delivers it before the caller goes on.
        InMemoryNim.receiveChatRoomMessage(tid, String.valueOf(bob.id), new JSONObject().put("name", "Bob")
                .put("id", String.valueOf(bob.id)).put("content", text).put("is_scene_message", false).put("type", 0).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The room's row in the message centre, tapped. */
    private ChatRoomActivity openRoomFromTheMessageCentre() {
        ATMainActivity home = main.get();
        MainFragment mainFragment = (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Shows the scene messages, idles so the list is filled, then gives the RecyclerView a
        // size by hand; without layout it binds no rows and findViewHolderForAdapterPosition
        // returns null.
        mainFragment.showSceneMeg();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.rv_msg_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Row 0 must be this scene's room, which the title check confirms before the row is
        // tapped.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("湖边", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.findViewById(R.id.item_msg_list).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChatRoomActivity.class, next).setup().get();
    }

    /**
     * Measures and lays the list out 4000 px tall so the rows these tests read are bound; a
     * position outside that area would give a null holder.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theRoomOfTheSceneShowsItsHeaderAndHistorySendsAtsAndGoesBackToTheScene() throws Exception {
        main = SceneVisit.main();
        SceneVisit.enter(server, me, scene.getInt("Id"));
        bobSays("欢迎");

        ChatRoomActivity room = openRoomFromTheMessageCentre();
        assertEquals("湖边", ((TextView) room.findViewById(R.id.title)).getText().toString());
        waitFor(() -> ((TextView) room.findViewById(R.id.tv_online_num)).getText().length() > 0);
        // bob and I are members and both in the scene now
        assertEquals(room.getString(R.string.online_num, 2), ((TextView) room.findViewById(R.id.tv_online_num)).getText().toString());
        assertEquals(2, ((LinearLayout) room.findViewById(R.id.ll_join_parent)).getChildCount());
        assertEquals(View.GONE, room.findViewById(R.id.mask_enter_scene).getVisibility());

        // who is online; a member's row opens the homepage
        room.findViewById(R.id.fl_online).performClick();
        ATSceneMembersActivity members = Robolectric.buildActivity(ATSceneMembersActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        android.support.v4.view.ViewPager pager = members.findViewById(R.id.swipe_target);
        RecyclerView online = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)
                .getView().findViewById(R.id.rv_online);
        // The order of the online list is not fixed, so whichever row is not named Mia is taken as
        // Bob's.
        waitFor(() -> online.getAdapter().getItemCount() == 2);
        View creator = "Mia".equals(((TextView) row(online, 0).findViewById(R.id.tv_name)).getText().toString())
                ? row(online, 1) : row(online, 0);
        assertEquals("Bob", ((TextView) creator.findViewById(R.id.tv_name)).getText().toString());
        creator.findViewById(R.id.rl_parent).performClick();
        // Tapping his row must open a homepage carrying his id as a string.
        assertEquals(String.valueOf(bob.id), shadowOf(members).getNextStartedActivity().getStringExtra("user_id"));

        RecyclerView list = room.findViewById(R.id.messageListView);
        MsgAdapter adapter = (MsgAdapter) list.getAdapter();
        // the room's history ends with Bob's words (before them: my entering the scene)
        int bobAt = adapter.getItemCount() - 1;
        assertTrue(((TextView) row(list, bobAt).findViewById(R.id.nim_message_item_text_body)).getText().toString().contains("欢迎"));

        ((EditText) room.findViewById(R.id.editTextMessage)).setText("大家好");
        room.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count was bobAt + 1 before, so the text adds one row. The last payload recorded
        // under message_f must carry the text as content.
        assertEquals(bobAt + 2, adapter.getItemCount());
        assertEquals("大家好", new JSONObject(SceneVisit.last("message_f")).getString("content"));

        // @ Bob from his card
        row(list, bobAt).findViewById(R.id.message_item_portrait_left).performClick();
        ChatDialog card = (ChatDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) card.findViewById(R.id.tv_scenario_title)).getText().toString().contains("Bob"));
        card.findViewById(R.id.iv_at).performClick();
        EditText input = room.findViewById(R.id.editTextMessage);
        // After @ the input hints @Bob, and the next text goes out as type 3 with Bob's id and
        // name, in the row at bobAt + 2.
        assertEquals("@Bob", input.getHint().toString());
        input.setText("来玩");
        room.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject at = new JSONObject(adapter.getItem(bobAt + 2).getContent());
        assertEquals(3, at.getInt("type"));
        assertEquals(String.valueOf(bob.id), at.getString("toid"));
        assertEquals("Bob", at.getString("toname"));

        // a picture shows at once while it uploads, and stops showing as sending once the room has it
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        room.findViewById(R.id.pick_img).performClick();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture.getPath());
        // The picker result is delivered by hand; the picture's row lands at bobAt + 3, and its
        // progress view must be gone once the room has it within the idle.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bobAt + 4, adapter.getItemCount());
        assertEquals(View.GONE, row(list, bobAt + 3).findViewById(R.id.message_item_progress).getVisibility());

        room.findViewById(R.id.btn_enter_scene).performClick();
        // The enter-scene button goes back to the main activity.
        assertEquals(ATMainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outsideTheSceneAnAtIsRefusedAndASceneGoneSinceShowsTheDialog() throws Exception {
        main = SceneVisit.main();
        SceneVisit.enter(server, me, scene.getInt("Id"));
        bobSays("欢迎");
        ((android.view.ViewGroup) main.get().findViewById(R.id.at_tab)).getChildAt(0).performClick();
        waitFor(() -> ATMainActivity.currentScene == null);
        // Bob deletes his scene; the backend answers it as gone (12010) with the errno table's text
        server.mainScreen.removeScene(scene.getInt("Id"));
        // The errno preferences give the code the text the dialog must show; commit writes
        // synchronously, so it is in place before the room is opened.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("errno", android.content.Context.MODE_PRIVATE)
                .edit().putString("12010", "场景已删除").commit();

        ChatRoomActivity room = openRoomFromTheMessageCentre();
        // Outside the scene the enter mask covers the room.
        assertEquals(View.VISIBLE, room.findViewById(R.id.mask_enter_scene).getVisibility());
        // outside the scene an @ is refused
        RecyclerView list = room.findViewById(R.id.messageListView);
        // The last row is Bob's greeting, and its portrait opens his card.
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.message_item_portrait_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_at).performClick();
        // Outside the scene the @ is answered with a single-button dialog instead of filling in
        // the input.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.quaveren.ata.ui.dialog.SingleButtonConfirmDialog);
        assertEquals("请先进入该场景再@场中的用户。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atc_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the mask tries to enter. Because the scene is gone, a confirm dialog carrying
        // the errno text appears, and confirming finishes the room.
        room.findViewById(R.id.mask_enter_scene).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.quaveren.ata.ui.dialog.ConfirmDialog);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.atc_content)).getText().toString().contains("场景已删除"));
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(room.isFinishing());
        java.util.List<com.netease.nimlib.sdk.msg.model.RecentContact> recents = new java.util.ArrayList<>();
        // The callback fills the list once the looper idles; no recent contact may remain for the
        // team id, so leaving also drops the room's conversation.
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).queryRecentContacts()
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<java.util.List<com.netease.nimlib.sdk.msg.model.RecentContact>>() {
                    @Override
                    public void onResult(int code, java.util.List<com.netease.nimlib.sdk.msg.model.RecentContact> result, Throwable e) {
                        recents.addAll(result);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recents.stream().noneMatch(r -> tid.equals(r.getContactId())));
    }
}
