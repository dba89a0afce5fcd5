/*
 * Runs the app from its launcher screen one screen at a time, keeping state between runs.
 * Preferences saved by the previous run are restored first. Then the test backend is started and
 * its host written over the restored one, and the permissions are granted before SplashActivity is
 * built. Each screen's next started intent becomes the next activity, up to five screens, with a
 * screenshot of each. At the end every preference file is saved as JSON for the next run.
 */
package com.quaveren.ata;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.quaveren.ata.ui.IntroActivity;
import com.quaveren.ata.ui.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's start, as Android would do it: the backend stand-in on localhost, MyApplication, then the
 * launcher SplashActivity with its permissions allowed, following each screen it opens (on the intro, the
 * user's swipe to its last page and its start button). The device's
 * preferences are kept in target/device between runs; each screen is written to target/screen-N-Name.png,
 * the last one also to target/screenshot.png.
 * Run by the README's start command (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Holds one JSON object per preference file, keyed by file name, each mapping that file's keys
     * to values.
     */
    private static final File DEVICE = new File("target/device/prefs.json");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Restored before backend(), so the host written there replaces a stale host left by an
        // earlier run.
        restorePrefs(app);
        AppTestSupport.backend();
        // Granted before the first activity is built, so the permission checks the splash screen
        // makes already pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BODY_SENSORS, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most five screens, so a chain of screens that keeps starting activities still ends.
        for (int i = 0; i < 5; i++) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            // The condition is already true, so this only idles the main looper once.
            AppTestSupport.waitFor(() -> true);
            // Moves the looper's clock 500 ms forward, so delayed tasks the screen posted run
            // before the screenshot is taken and the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            screenshot(activity, i);
            if (activity instanceof IntroActivity) {
                // the user swipes to the last intro page and presses its start button
                ViewPager pager = activity.findViewById(R.id.pager);
                // Jumps straight to the adapter's last page, then idles so the page change is
                // applied before the button is clicked.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                activity.findViewById(R.id.btn).performClick();
                System.out.println("(the intro's start button pressed)");
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Null means the screen started nothing, and the run ends on it.
            if (next == null) {
                break;
            }
            // The class is loaded from the intent's component name, and the same intent, with its
            // extras, is handed to the new activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        savePrefs(app);
    }

    /** target/screen-N-Name.png for each screen; target/screenshot.png is the last one. */
    private static void screenshot(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view with no width has not been laid out and cannot be drawn into a bitmap, so
        // that screen gets no image.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Each screen writes two files. target/screenshot.png is overwritten by every later
        // screen, so it ends up holding the last one.
        for (String name : new String[]{"target/screen-" + n + "-" + activity.getClass().getSimpleName() + ".png",
                "target/screenshot.png"}) {
            try (FileOutputStream out = new FileOutputStream(name)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + name);
        }
    }

    private static void restorePrefs(Application app) throws Exception {
        // No file means a first run, and the app starts with empty preferences.
        if (!DEVICE.exists()) {
            return;
        }
        JSONObject all = new JSONObject(new String(Files.readAllBytes(DEVICE.toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> names = all.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject values = all.getJSONObject(name);
            SharedPreferences.Editor editor = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = values.get(key);
                // Booleans and ints keep their type. Every other JSON value, such as a long or a
                // double, is written back as its string form.
                if (v instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) v);
                } else if (v instanceof Integer) {
                    editor.putInt(key, (Integer) v);
                } else {
                    editor.putString(key, String.valueOf(v));
                }
            }
            // commit rather than apply, so the values are on disk before the app reads them.
            editor.commit();
        }
    }

    private static void savePrefs(Application app) throws Exception {
        JSONObject all = new JSONObject();
        // Reads the file names Android keeps under the data directory's shared_prefs folder. list
        // returns null when the folder is missing, and that case saves an empty object.
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            // The preference name is the file name without ".xml": "userInfo.xml" becomes
            // "userInfo".
            String name = file.replace(".xml", "");
            JSONObject values = new JSONObject();
            for (Map.Entry<String, ?> e : app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
                values.put(e.getKey(), e.getValue());
            }
            all.put(name, values);
        }
        // Creates target/device when it is missing, so the write also succeeds on a first run.
        DEVICE.getParentFile().mkdirs();
        Files.write(DEVICE.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
    }
}
