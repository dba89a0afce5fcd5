/*
 * Covers the scene page. It enters a scene from the AR detail dialog and shows the error text when
 * the scene no longer exists. It leaves the scene by the tab, by back, and from the scene
 * homepage. It relays chat to the engine while dropping blacklisted senders, updates the
 * announcement strip from a push, sends edit commands, applies the three-second recording rule,
 * and lets the scene's skin and script control its buttons. setUp creates an owner and a scene
 * with a chat team. tapSceneInAr and enterScene build on MainScreenSupport so each test enters the
 * same way. Checks go through the backend's presence records, the engine's last commands, the
 * ObjectBox store and the in-memory chat service.
 */
package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.netease.nimlib.InMemoryNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.SceneEntity;
import com.quaveren.ata.ui.dialog.SceneDetailDialog;
import com.quaveren.ata.ui.fragment.ATNewScenarioFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScenePageTest {

    private BackendServer server;
    private Accounts.User owner;
    private Accounts.User me;
    private int sceneId;
    private String tid;
    private ATMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainScreenSupport.server();
        ATMainActivity.currentScene = null;
        // The phone number is made unique from the current account count: with 2 accounts already,
        // "1390000" + (1000 + 2) gives "13900001002".
        owner = server.accounts.create("1390000" + (1000 + server.accounts.all().size()), "password1", "owner");
        me = MainScreenSupport.user("me");
        JSONObject scene = server.mainScreen.addScene(owner.id, "湖边", 0, 116.397, 39.908);
        sceneId = scene.getInt("Id");
        // The scene's team tid is the chat room id used below, and the sessionId the engine gets
        // on entering.
        tid = scene.getJSONObject("team").getString("tid");
    }

    @After
    public void tearDown() {
        // currentScene is static, so clearing it keeps an entered scene from leaking into the next
        // test.
        ATMainActivity.currentScene = null;
        InMemoryNim.reset();
    }

    /** The main screen with the nearby scenes given to the engine, which then shows the scene tapped. */
    private SceneDetailDialog tapSceneInAr() {
        // Stores the activity in the field so enterScene and the tests can use it after the dialog
        // is handled.
        main = MainScreenSupport.start();
        waitFor(() -> Engine.last("main_e") != null);
        // Sent only after main_e, once the engine has the nearby scenes; main_a with the Id stands
        // for the tap.
        MainScreenSupport.engine("main_a", "{\"Id\":" + sceneId + "}");
        return com.quaveren.ata.AppTestSupport.sceneDetailDialog();
    }

    private ATMainActivity enterScene() {
        SceneDetailDialog dialog = tapSceneInAr();
        // Confirming in the dialog starts the enter request; currentScene is set only once that
        // request succeeds.
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ATMainActivity.currentScene != null);
        return main;
    }

    @Test
    public void sceneSeenInArOpensItsDetailAndConfirmEntersIt() throws Exception {
        SceneDetailDialog dialog = tapSceneInAr();
        assertTrue(dialog.isShowing());
        assertEquals("湖边", ((TextView) dialog.findViewById(R.id.tv_scenario_title)).getText().toString());

        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ATMainActivity.currentScene != null);

        // Confirming registers this user as present in the scene on the backend.
        assertTrue(server.mainScreen.isPresent(sceneId, me.id));
        assertEquals(sceneId, ATMainActivity.currentScene.getId());
        // base_k tells the engine which scene was entered: its id, its chat session, its owner,
        // and that it is not private.
        JSONObject baseK = new JSONObject(Engine.last("base_k"));
        assertEquals(String.valueOf(sceneId), baseK.getString("sceneId"));
        assertEquals(tid, baseK.getString("sessionId"));
        assertEquals(String.valueOf(owner.id), baseK.getString("owner"));
        assertFalse(baseK.getBoolean("private"));
        boolean stored = false;
        // The ObjectBox store may hold several scenes, so every entity is checked for one matching
        // this scene id.
        for (SceneEntity entity : MyApplication.getBoxStore().boxFor(SceneEntity.class).getAll()) {
            stored |= entity.sceneId == sceneId;
        }
        assertTrue(stored);
    }

    @Test
    public void enteringASceneThatIsGoneShowsItsErrnoText() throws Exception {
        // The backend answers this errno and text for the failing request; the copy in preferences
        // is what the app shows.
        server.setErrno("12010", "场景不存在");
        // the errno table as the start leaves it stored
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("errno", Context.MODE_PRIVATE)
                .edit().putString("12010", "场景不存在").commit();
        SceneDetailDialog dialog = tapSceneInAr();
        // The scene is removed after the dialog is shown but before confirming, so only the enter
        // request fails.
        server.mainScreen.removeScene(sceneId);

        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "场景不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ATMainActivity.currentScene);
        // No base_k was sent, so the engine was never told of the failed scene.
        assertNull(Engine.last("base_k"));
    }

    @Test
    public void tabBackLeavesTheScene() {
        enterScene();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ATNewScenarioFragment.class.getSimpleName()) != null);
        // The leave hit count is taken as a baseline, so exactly one more leave can be checked.
        int leaves = server.hits("/api/scene/leave");

        View back = main.findViewById(R.id.at_tab);
        ((android.view.ViewGroup) back).getChildAt(0).performClick();

        waitFor(() -> !server.mainScreen.isPresent(sceneId, me.id));
        assertEquals(leaves + 1, server.hits("/api/scene/leave"));
        assertNull(ATMainActivity.currentScene);
        // After leaving, the main page's listener is again the engine's command callback.
        assertSame(main.commandListener, Engine.commandCallback(com.quaveren.ata.manager.CommandManager.getInstance(main)));
        assertEquals(View.VISIBLE, main.main_vp.getVisibility());
        // A one-element array lets the anonymous callback hand its code back to the test; 0 means
        // no answer yet.
        int[] code = new int[1];
        NIMClient.getService(ChatRoomService.class).sendMessage(
                ChatRoomMessageBuilder.createChatRoomTextMessage(tid, "hi"), false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                code[0] = 200;
            }

            @Override
            public void onFailed(int c) {
                code[0] = c;
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        waitFor(() -> code[0] != 0);
        // Once the scene has been left, sending to its chat room fails as not in the room.
        assertEquals(InMemoryNim.CODE_NOT_IN_ROOM, code[0]);
    }

    @Test
    public void chatInTheSceneGoesToTheEngineWithoutBlacklistedSenders() throws Exception {
        Accounts.User blocked = server.accounts.create("1390000" + (1000 + server.accounts.all().size()), "password1", "blocked");
        MainScreenSupport.post(server, me, "/api/blacklist/add", new JSONObject().put("target_user_id", blocked.id));
        enterScene();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ATNewScenarioFragment.class.getSimpleName()) != null);
        // The blacklist has to be stored before the messages arrive, or the sender filter has
        // nothing to match.
        waitFor(() -> MyApplication.getBoxStore().boxFor(com.quaveren.ata.module.bean.BlacklistIdBean.class).count() == 1);

        // The blocked user's message comes first and the owner's second, so a single message_f
        // proves the first was dropped.
        InMemoryNim.receiveChatRoomMessage(tid, String.valueOf(blocked.id), new JSONObject().put("id", String.valueOf(blocked.id))
                .put("content", "广告").toString());
        InMemoryNim.receiveChatRoomMessage(tid, String.valueOf(owner.id), new JSONObject().put("id", String.valueOf(owner.id))
                .put("content", "大家好").toString());
        waitFor(() -> Engine.last("message_f") != null);
        assertEquals("大家好", new JSONObject(Engine.last("message_f")).getString("content"));
        assertEquals(1, Engine.count("message_f"));

        main.findViewById(R.id.iv_send_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The send button opens a dialog; the input is taken from the latest dialog shown.
        android.widget.EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.et_send_msg);
        input.setText("你好");
        // Sending through the editor action is what sends the message; there is no button click.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        waitFor(() -> Engine.last("message_g") != null);
        // The user's own message is also passed to the engine as message_f, carrying the user's
        // id.
        JSONObject sent = new JSONObject(Engine.last("message_f"));
        assertEquals("你好", sent.getString("content"));
        assertEquals(String.valueOf(me.id), sent.getString("id"));
        JSONObject status = new JSONObject(Engine.last("message_g"));
        // message_g reports the outcome of the send and refers to the same messageid as the
        // message_f.
        assertEquals(sent.getString("messageid"), status.getString("messageid"));
        assertTrue(status.getBoolean("success"));
    }

    @Test
    public void anAnnouncementPushReachesTheOpenScenePagesStrip() throws Exception {
        JSONObject first = new JSONObject().put("scene_id", String.valueOf(sceneId)).put("content", "欢迎来到湖边，请文明游玩");
        // Posted before entering, so the strip starts with exactly one announcement.
        MainScreenSupport.post(server, owner, "/api/scene/announce/add", first);
        enterScene();
        waitFor(() -> main.findViewById(R.id.list_notify) != null);
        android.support.v7.widget.RecyclerView strip = main.findViewById(R.id.list_notify);
        waitFor(() -> strip.getAdapter().getItemCount() == 1);

        MainScreenSupport.post(server, owner, "/api/scene/announce/add", new JSONObject()
                .put("scene_id", String.valueOf(sceneId)).put("content", "今晚八点湖边放烟花，大家都来"));
        // The newest stored row on the backend is used, so the push carries the announcement just
        // posted.
        java.util.List<JSONObject> rows = server.scenes.scene(sceneId).announces;
        JSONObject push = new JSONObject().put("body", new JSONObject().put("title", "湖边").put("text", "owner发布了公告"))
                .put("extra", new JSONObject().put("act", "scene_notify").put("scene_id", String.valueOf(sceneId))
                        .put("notify", rows.get(rows.size() - 1)));
        // The push is handed straight to the push handler with its JSON in the "body" extra, as a
        // delivered push would arrive.
        new com.quaveren.ata.server.ATPushMessageServer().onMessage(main, new android.content.Intent().putExtra("body", push.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, strip.getAdapter().getItemCount());
        // Measuring and laying out the list creates view holders, so position 1 can be looked up.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 2000);
        assertTrue(((TextView) strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content))
                .getText().toString().endsWith("今晚八点湖边放烟花，大家都来"));
    }

    @Test
    public void editingTellsTheEngineTheToolUndoAndClear() throws Exception {
        enterScene();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ATNewScenarioFragment.class.getSimpleName()) != null);

        // Entering edit mode hides the tab bar.
        main.findViewById(R.id.iv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.at_tab).getVisibility());
        ((android.widget.RadioButton) main.findViewById(R.id.rb_brush)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Checking the brush button sends module_i with module_type 1, together with a module_c
        // command.
        assertEquals(1, new JSONObject(Engine.last("module_i")).getInt("module_type"));
        assertTrue(Engine.last("module_c") != null);

        // The engine reports through module_h that undo is possible, which makes the undo button
        // appear.
        MainScreenSupport.engine("module_h", "{\"visible\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        View undo = main.findViewById(R.id.iv_undo);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        // A plain undo sends module_c without data; a long press followed by confirm sends
        // module_c with data.clear set to true.
        assertFalse(new JSONObject(Engine.last("module_c")).has("data"));

        undo.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(new JSONObject(Engine.last("module_c")).getJSONObject("data").getBoolean("clear"));
    }

    @Test
    public void aRecordingUnderThreeSecondsIsDeletedWithATip() {
        enterScene();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ATNewScenarioFragment.class.getSimpleName()) != null);
        View cap = main.findViewById(R.id.btn_cap);

        // The first click starts recording and hides the tab bar; the second click stops it right
        // away.
        cap.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.at_tab).getVisibility());
        cap.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("录制时长小于3秒将不会保存", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.at_tab).getVisibility());
        String[] clips = new java.io.File(com.quaveren.ata.utils.FileManager.getVideoSaveDir()).list((dir, name) -> name.endsWith(".mp4"));
        // The directory listing can be null if the directory does not exist; either way, no mp4
        // clip was kept.
        assertTrue(clips == null || clips.length == 0);
    }

    @Test
    public void aRecordingOfThreeSecondsOrMoreIsScannedAndOfferedForSharing() throws Exception {
        enterScene();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ATNewScenarioFragment.class.getSimpleName()) != null);
        View cap = main.findViewById(R.id.btn_cap);
        // Resetting the recorded scan paths means only this test's clip is counted.
        org.robolectric.shadows.ShadowMediaScannerConnection.reset();

        cap.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A real 3.1-second sleep between start and stop passes the three-second minimum by 100
        // ms.
        Thread.sleep(3100);
        cap.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No tip is shown, because the clip was long enough.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().size());
        String clip = org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // Clips are named with an "ata" prefix inside the video save directory and end in ".mp4".
        assertTrue(clip.startsWith(com.quaveren.ata.utils.FileManager.getVideoSaveDir() + "ata") && clip.endsWith(".mp4"));
        main.findViewById(R.id.ll_preview).performClick();
        android.content.Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(com.quaveren.ata.ui.scene.ShareCapVideoActivity.class.getName(), share.getComponent().getClassName());
        // The preview hands the clip's path to the share activity in the "path" extra.
        assertEquals(clip, share.getStringExtra("path"));
    }

    @Test
    public void backPressAndAnExitFromTheHomepageLeaveTheScene() {
        enterScene();
        String tag = ATNewScenarioFragment.class.getSimpleName();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        int leaves = server.hits("/api/scene/leave");

        // Back press leaves the scene: one more leave request, no current scene, no scene page,
        // and the main listener restored.
        main.onBackPressed();
        waitFor(() -> !server.mainScreen.isPresent(sceneId, me.id));
        assertEquals(leaves + 1, server.hits("/api/scene/leave"));
        assertNull(ATMainActivity.currentScene);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
        assertSame(main.commandListener, Engine.commandCallback(com.quaveren.ata.manager.CommandManager.getInstance(main)));

        // This time no confirm click follows; the test waits until the scene is current and its
        // page is up.
        MainScreenSupport.engine("main_a", "{\"Id\":" + sceneId + "}");
        waitFor(() -> ATMainActivity.currentScene != null && main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // Tapping the scene info opens the homepage; the intent is taken so the homepage can be
        // built with it.
        main.findViewById(R.id.fl_scene_info).performClick();
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        // The main activity is paused and stopped, as it would be while another activity covers
        // it.
        MainScreenSupport.controller.pause().stop();
        com.quaveren.ata.ui.scene.SceneHomepageActivity home = org.robolectric.Robolectric
                .buildActivity(com.quaveren.ata.ui.scene.SceneHomepageActivity.class, open).setup().get();
        TextView join = home.findViewById(R.id.tv_join_scene);
        // The homepage first offers to exit, because the user is present in the scene.
        waitFor(() -> join.getText().toString().equals(home.getString(R.string.exit_scene)));
        home.findViewById(R.id.ll_join_scene).performClick();
        // the leave's answer is applied (and its exit event sent) once the homepage offers to enter again
        waitFor(() -> join.getText().toString().equals(home.getString(R.string.enter_scene)));
        assertFalse(server.mainScreen.isPresent(sceneId, me.id));
        // The homepage exit is the second leave since the baseline.
        assertEquals(leaves + 2, server.hits("/api/scene/leave"));
        home.finish();
        // Bringing the main activity back to the front sends one more leave and closes the scene
        // page.
        MainScreenSupport.controller.restart().resume();

        waitFor(() -> server.hits("/api/scene/leave") == leaves + 3);
        assertNull(ATMainActivity.currentScene);
        assertEquals(View.VISIBLE, main.main_vp.getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void theScenesSkinAndScriptShowHideAndQueryItsButtons() throws Exception {
        enterScene();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ATNewScenarioFragment.class.getSimpleName()) != null);
        String dir = com.quaveren.ata.utils.FileManager.getSceneDir(String.valueOf(sceneId));
        // The manifest lists the button ids that the skin shows; base_o points the app at it.
        java.nio.file.Files.write(new java.io.File(dir, "manifest.json").toPath(),
                "{\"visible\":[1,4]}".getBytes("UTF-8"));

        MainScreenSupport.engine("base_o", new JSONObject().put("path", dir).put("name", "manifest.json").toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_cap).getVisibility());

        // script_he with id 4 and cmd 0 hides the capture button, leaving it INVISIBLE rather than
        // GONE.
        MainScreenSupport.engine("script_he", "{\"id\":4,\"cmd\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_cap).getVisibility());
        // cmd 2 is a query: the app answers with script_hed, saying whether button 1 is hidden.
        MainScreenSupport.engine("script_he", "{\"id\":1,\"cmd\":2,\"req\":9}");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = new JSONObject(Engine.last("script_hed"));
        assertFalse(answer.getBoolean("isHidden"));
    }
}
