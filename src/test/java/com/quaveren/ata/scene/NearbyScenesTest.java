package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.FileManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyScenesTest {

    private BackendServer server;
    private Accounts.User me;
    private ATMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainScreenSupport.server();
        me = MainScreenSupport.user("me");
        server.mainScreen.addScene(me.id, "一号", 0, 116.397, 39.908);
        main = MainScreenSupport.start();
        waitFor(() -> Engine.last("main_e") != null);
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    private JSONArray cachedScenes() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(FileManager.getMainSceneProfile()).toPath()), "UTF-8"));
    }

    @Test
    public void refreshFetchesTheScenesAroundAgain() throws Exception {
        int before = cachedScenes().length();
        int id = server.mainScreen.addScene(me.id, "二号", 0, 116.398, 39.909).getInt("Id");
        Engine.reset();
        main.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> Engine.last("main_e") != null);
        JSONArray cached = cachedScenes();
        assertEquals(before + 1, cached.length());
        assertEquals(id, cached.getJSONObject(before).getInt("Id"));
    }

    @Test
    public void longPressScansUntilReleasedWithNothingFound() {
        View refresh = main.findViewById(R.id.btn_refresh);
        refresh.performLongClick();
        assertEquals("{\"recognize\":true}", Engine.last("main_f"));
        assertEquals(View.GONE, main.findViewById(R.id.at_tab).getVisibility());

        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("{\"recognize\":false}", Engine.last("main_f"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.at_tab).getVisibility());
    }
}
