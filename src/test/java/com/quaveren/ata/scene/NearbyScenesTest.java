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
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class NearbyScenesTest {

    private BackendServer server;
    private Accounts.User me;
    private ATMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainScreenSupport.server();
        ShadowEngine.reset();
        me = MainScreenSupport.user("me");
        server.mainScreen.addScene(me.id, "一号", 0, 116.397, 39.908);
        main = MainScreenSupport.start();
        waitFor(() -> ShadowEngine.last("main_e") != null);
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
        server.mainScreen.addScene(me.id, "二号", 0, 116.398, 39.909);
        ShadowEngine.reset();
        main.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> ShadowEngine.last("main_e") != null);
        assertEquals(2, cachedScenes().length());
        assertEquals("二号", cachedScenes().getJSONObject(1).getString("title"));
    }

    @Test
    public void longPressScansUntilReleasedWithNothingFound() {
        View refresh = main.findViewById(R.id.btn_refresh);
        refresh.performLongClick();
        assertEquals("{\"recognize\":true}", ShadowEngine.last("main_f"));
        assertEquals(View.GONE, main.findViewById(R.id.at_tab).getVisibility());

        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("{\"recognize\":false}", ShadowEngine.last("main_f"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.at_tab).getVisibility());
    }
}
