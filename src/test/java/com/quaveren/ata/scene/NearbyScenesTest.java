/*
 * Exercises the nearby-scene controls of the main screen: refreshing the list, scanning while the
 * refresh button is held, and opening a scene from a marker on the map. setUp creates one scene
 * owned by the user at their stored fix, starts the main screen and waits for main_e, so each test
 * begins with the first scene list already cached. cachedScenes reads the cache file fresh on
 * every call.
 */
package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.fragment.SceneMapFragment;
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
    private int sceneId;

    @Before
    public void setUp() throws Exception {
        server = MainScreenSupport.server();
        me = MainScreenSupport.user("me");
        // The backend answers with the created scene as JSON; its Id is kept to compare with what
        // the app enters.
        sceneId = server.mainScreen.addScene(me.id, "一号", 0, 116.397, 39.908).getInt("Id");
        main = MainScreenSupport.start();
        // Waiting for main_e ensures the first fetch has finished and its cache is written before
        // any test reads it.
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
        // The second scene is added after the start, at slightly different coordinates, so it is
        // missing from the cache until a refresh.
        int id = server.mainScreen.addScene(me.id, "二号", 0, 116.398, 39.909).getInt("Id");
        assertFalse(cachedScenes().toString().contains("二号"));
        // Clearing the recorded commands makes the next wait see the main_e sent after the
        // refresh, not the one from the start.
        Engine.reset();
        main.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> Engine.last("main_e") != null);
        JSONArray cached = cachedScenes();
        // The newly added scene is expected as the last element of the refreshed list.
        assertEquals(id, cached.getJSONObject(cached.length() - 1).getInt("Id"));
    }

    @Test
    public void longPressScansUntilReleasedWithNothingFound() {
        View refresh = main.findViewById(R.id.btn_refresh);
        // The long press starts recognition and hides the tab bar for as long as the scan runs.
        refresh.performLongClick();
        assertEquals("{\"recognize\":true}", Engine.last("main_f"));
        assertEquals(View.GONE, main.findViewById(R.id.at_tab).getVisibility());

        long now = SystemClock.uptimeMillis();
        // Releasing the finger, an UP event on the button, stops recognition; the tab bar is shown
        // again because nothing was found.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("{\"recognize\":false}", Engine.last("main_f"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.at_tab).getVisibility());
    }

    @Test
    public void aMarkerTappedOnTheMapOpensItsScene() {
        main.findViewById(R.id.btn_map).performClick();
        // Idling commits the fragment transaction, so the map fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        SceneMapFragment map = (SceneMapFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SceneMapFragment.class.getSimpleName());
        assertEquals(View.GONE, main.main_vp.getVisibility());
        // The fragment's aMap field is read directly so the test can add a marker to it.
        com.amap.api.maps2d.AMap aMap = (com.amap.api.maps2d.AMap) Engine.get(SceneMapFragment.class, map, "aMap");
        // the map (a device part) hands the tapped marker, which carries the scene's id, to the fragment
        com.amap.api.maps2d.model.Marker marker = aMap.addMarker(new com.amap.api.maps2d.model.MarkerOptions()
                .position(new com.amap.api.maps2d.model.LatLng(39.908, 116.397)));
        // The marker's object is the scene id as a string; the fragment uses it to know which
        // scene to open.
        marker.setObject(String.valueOf(sceneId));
        map.onMarkerClick(marker);

        waitFor(() -> ATMainActivity.currentScene != null);
        assertEquals(sceneId, ATMainActivity.currentScene.getId());
        // Entering from the map registers the user as present in the scene on the backend.
        assertTrue(server.mainScreen.isPresent(sceneId, me.id));
    }
}
