/*
 * Checks what the main screen does when it starts. It loads the user and writes local data: the
 * scene directory, the nearby-scene cache, unread counts, an unpacked downloaded tool and the
 * blacklist. It also checks what the engine is told when no location fix is stored, and that a
 * touch sequence whose DOWN went elsewhere is handled. Backend state is set up before the activity
 * starts, so everything checked comes from the start-up requests.
 */
package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaveren.ata.MyApplication;
import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.BlacklistIdBean;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata_native.file.FileZip;
import com.netease.nimlib.InMemoryNim;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = MainScreenSupport.server();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void mainScreenLoadsUserBadgesBlacklistAndNearbyScenes() throws Exception {
        // A second account owns the scene and is the blacklist target, so it is a different id
        // from the signed-in user.
        Accounts.User owner = server.accounts.create("13900000001", "password1", "owner");
        Accounts.User me = MainScreenSupport.user("me");
        // Placed at the user's stored fix, so it is among the scenes fetched around them.
        server.mainScreen.addScene(owner.id, "湖边", 0, 116.397, 39.908);
        // Unread entries of type 1 and type 2 are expected to end up as friend_msg_count 1 and
        // scene_msg_count 1.
        server.mainScreen.addUnread(me.id, 1);
        server.mainScreen.addUnread(me.id, 2);
        // The blacklist entry is made through the backend as another client would, so the app can
        // only learn of it by fetching it at start.
        MainScreenSupport.post(server, me, "/api/blacklist/add", new JSONObject().put("target_user_id", owner.id));
        String tool = server.tools.add(0, "节日", "祝福", "ATA", "新年").id;
        // The tool is recorded as downloaded for this user; at start the app fetches it, unpacks
        // it into the snippet directory and deletes the zip.
        MainScreenSupport.post(server, me, "/api/tools/download", new JSONObject().put("type", "0").put("tool_id", tool));

        ATMainActivity main = MainScreenSupport.start();

        assertEquals(me.id, ATMainActivity.sUserId);
        // The scene file directory ends with a separator, so "ata" is a subdirectory the start
        // creates.
        assertTrue(new File(FileZip.getSceneFileDir(main) + "ata").isDirectory());
        waitFor(() -> Engine.last("main_e") != null);
        assertEquals("{\"success\":true}", Engine.last("main_e"));
        // The cache file holds a JSON array of scenes; the single scene added is expected first.
        JSONArray cached = new JSONArray(new String(Files.readAllBytes(new File(FileManager.getMainSceneProfile()).toPath()), "UTF-8"));
        assertEquals("湖边", cached.getJSONObject(0).getString("title"));

        SharedPreferences unread = main.getSharedPreferences("unread_msg", Context.MODE_PRIVATE);
        // Unread counts are written asynchronously, so the test waits for the first and then reads
        // the second.
        waitFor(() -> unread.getInt("friend_msg_count", 0) == 1);
        assertEquals(1, unread.getInt("scene_msg_count", 0));
        File description = new File(FileManager.getSnippetDir(), tool + "/description.json");
        waitFor(description::exists);
        // Only the unpacked description remains; the downloaded zip has been removed.
        assertFalse(new File(FileManager.getSnippetDir(), tool + ".zip").exists());
        // The blacklist is stored in the ObjectBox store; a count of 1 means the fetched entry was
        // saved exactly once.
        waitFor(() -> MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).count() == 1);
        assertEquals(owner.id, MyApplication.getBoxStore().boxFor(BlacklistIdBean.class).getAll().get(0).id);
    }

    @Test
    public void withoutALocationFixTheEngineGetsTheUserWithNoPosition() throws Exception {
        // signedIn is called directly rather than through MainScreenSupport.user, so no Location
        // preferences are stored.
        signedIn("no fix");
        MainScreenSupport.start();
        waitFor(() -> Engine.last("base_d") != null);
        // With no fix, the base_d command still carries a position array, but an empty one.
        assertEquals(0, new JSONObject(Engine.last("base_d")).getJSONArray("position").length());
    }

    @Test
    public void aSwipeThatBeganOnAChildViewAfterAPanReachesTheSurface() {
        MainScreenSupport.user("me");
        View pager = MainScreenSupport.start().findViewById(R.id.main_vp);
        // Every event shares this time base, so the two gestures are ordered as they would be on a
        // device.
        long t = SystemClock.uptimeMillis();
        // The first gesture is complete, DOWN then MOVE then UP, as a pan across the pager.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
        // the next swipe's down went to a child view: the pager's listener sees its moves only
        pager.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 250, MotionEvent.ACTION_MOVE, 200, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 300, MotionEvent.ACTION_UP, 200, 300, 0));
        // The test has no assertions; it passes if the second gesture and the idled main looper
        // throw nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
