/*
 * Tests the launch screen against the in-process backend. It checks that the start call stores the
 * server's config, and that the errno table is downloaded only when its version differs from the
 * stored one. It also checks which screen follows a first run and a later run, and the permission
 * dialog shown after a denial. setUp sets the static firstEnter back to true and gives each test a
 * new server, so each test's launch behaves like a fresh start. Most tests launch through
 * launchGranted; the denial test builds the activity without granting anything.
 */
package com.quaveren.ata.ui;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.PermissionDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO};

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = backend();
        // each test is a new start of the process
        java.lang.reflect.Field firstEnter = SplashActivity.class.getDeclaredField("firstEnter");
        firstEnter.setAccessible(true);
        firstEnter.setBoolean(null, true);
    }

    private SplashActivity launchGranted() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    @Test
    public void startStoresConfigAndErrnoTable() {
        // The static flag is cleared first, so the wait below ends only on this launch's start
        // call.
        SplashActivity.hasCalledStartApi = false;
        int downloads = server.hits("/errno.json");
        launchGranted();
        waitFor(() -> SplashActivity.hasCalledStartApi);
        SharedPreferences sp = app.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Each value comes from the server's start answer: brush id "1", the brush bundle_url
        // under the server's address, max_fly_distance "1000", the recommend_text content, the
        // about link url() + "/page/about", and map_radius 5000.
        assertEquals("1", sp.getString("brush_id", null));
        assertEquals(server.url() + "/bundle/brush.zip", sp.getString("bundle_url", null));
        assertEquals("1000", sp.getString("max_fly_distance", null));
        assertEquals("来ATA认识新朋友", sp.getString("recommend_text", null));
        assertEquals(server.url() + "/page/about", SplashActivity.about);
        assertEquals(5000, SplashActivity.map_radius);

        SharedPreferences errno = app.getSharedPreferences("errno", Context.MODE_PRIVATE);
        // The errno download is a separate request that can finish after hasCalledStartApi is set,
        // so it has its own wait; exactly one download more than before is expected.
        waitFor(() -> errno.contains("1002"));
        assertEquals("请先登录", errno.getString("1002", null));
        assertEquals(downloads + 1, server.hits("/errno.json"));
    }

    @Test
    public void errnoTableIsFetchedOnlyWhenItsVersionChanges() throws Exception {
        SharedPreferences errno = app.getSharedPreferences("errno", Context.MODE_PRIVATE);
        server.setErrno("2001", "场景不存在");
        // the stored table already has the server's version: nothing is fetched
        errno.edit().putInt("errno_version", currentErrnoVersion()).commit();
        // currentErrnoVersion requests /errno.json itself, so the count is taken after that call;
        // taken earlier, the test's own request would be counted too.
        int version = server.hits("/errno.json");
        SplashActivity.hasCalledStartApi = false;
        launchGranted();
        waitFor(() -> SplashActivity.hasCalledStartApi);
        // One second of looper time gives any delayed fetch a chance to run before the count and
        // the new key are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(version, server.hits("/errno.json"));
        assertFalse(errno.contains("2001"));
    }

    private int currentErrnoVersion() throws Exception {
        return new org.json.JSONObject(new String(new java.net.URL(server.url() + "/errno.json")
                .openStream().readAllBytes(), "UTF-8")).getInt("version");
    }

    @Test
    public void firstRunOpensIntroThenMain() {
        SplashActivity splash = launchGranted();
        // The test relies on the splash posting its navigation within these 400 ms of main-looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        android.support.v4.view.ViewPager pager = intro.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.btn).performClick();
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(ATMainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(IntroActivity.shouldDisplay(app));
    }

    @Test
    public void aLaunchAfterTheIntroWasLeftWithBackOpensTheIntroAgain() {
        SplashActivity first = launchGranted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Back is pressed before the intro's last page is reached, so the intro is left
        // unfinished.
        Robolectric.buildActivity(IntroActivity.class, shadowOf(first).getNextStartedActivity()).setup().get().onBackPressed();
        // the process lives on, and the launcher starts the app again
        SplashActivity again = launchGranted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(again).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunOpensMain() {
        // FIRST_OPEN set to false in the "app" preferences marks the intro as seen, so the splash
        // is expected to open the main screen directly.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean(IntroActivity.FIRST_OPEN, false).commit();
        SplashActivity splash = launchGranted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ATMainActivity.class.getName(), next.getComponent().getClassName());

        ATMainActivity main = Robolectric.buildActivity(ATMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.main_vp.getAdapter().getCount());
        assertEquals(ATMainActivity.MAIN_SCENE, main.main_vp.getCurrentItem());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
    }

    @Test
    public void deniedPermissionsShowTheDialogWhichAsksAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Request code 1, with PERMISSION_DENIED for every permission, plays the system's answer
        // to the activity's request.
        splash.onRequestPermissionsResult(1, PERMISSIONS, denied);
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Permission requests are compared by reference, so a different object after the tap shows
        // that nextButton made a new request.
        Object before = shadowOf(splash).getLastRequestedPermission();
        dialog.nextButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(before != shadowOf(splash).getLastRequestedPermission());
    }
}
