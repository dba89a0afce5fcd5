/*
 * Helpers that reach the screens of the Me area the way a user would, and that post backend
 * requests on a user's behalf. main() sets the preferences, permissions and splash statics so the
 * splash runs as a later start, then follows the intent the splash started to the main activity.
 * mePage, tapGrid and open build on that result, and each one runs the Robolectric main looper
 * after a tap so that posted work completes. The statics of SplashActivity and ATMainActivity
 * outlive a single test, so main() clears them before every run.
 */
package com.quaveren.ata.me;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.IntroActivity;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.fragment.ATMeFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.widget.ATTabView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

/** Ways through the app to the screens of the Me area, as a user takes them. */
final class MeScreens {

    private MeScreens() {
    }

    /**
     * Granted to the application in main() before the splash is built, so any check for these
     * permissions during start finds them already granted.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO};

    /** From the app's start (a later run) to the main screen of a signed-in user, once its getUserInfo has answered. */
    static ATMainActivity main() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply writes the flag synchronously, so the preference is already
        // stored when the splash activity is created two steps later.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean(IntroActivity.FIRST_OPEN, false).commit();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // firstEnter is a private static field, so it is reached through reflection and set with a
        // null target.
        java.lang.reflect.Field firstEnter = SplashActivity.class.getDeclaredField("firstEnter");
        firstEnter.setAccessible(true);
        firstEnter.setBoolean(null, true);
        // Both statics are cleared so that the waits below react to this run's values and not to
        // those left over from an earlier test.
        SplashActivity.hasCalledStartApi = false;
        ATMainActivity.userInfoBean = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> SplashActivity.hasCalledStartApi);
        // 400 ms of main-looper time lets the splash's delayed work run, after which open()
        // requires the main activity to have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ATMainActivity main = open(splash, ATMainActivity.class);
        // userInfoBean is filled once the user-info request has answered; the extra 300 ms lets
        // the work posted after that answer run too.
        waitFor(() -> ATMainActivity.userInfoBean != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    /** Taps the avatar of the tab bar (the drag-up main page) and then the user tab. */
    static ATMeFragment mePage(ATMainActivity main) throws Exception {
        ATTabView tabs = main.findViewById(R.id.at_tab);
        // ivAvatar is private in ATTabView, so the avatar view is taken through reflection before
        // it is clicked.
        java.lang.reflect.Field avatar = ATTabView.class.getDeclaredField("ivAvatar");
        avatar.setAccessible(true);
        ((View) avatar.get(tabs)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.findViewById(R.id.tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Me page is a child fragment tagged main_user inside the fragment held by
        // main_fragment, so it is looked up in that fragment's child manager.
        Fragment mainFragment = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        ATMeFragment me = (ATMeFragment) mainFragment.getChildFragmentManager().findFragmentByTag("main_user");
        // The wait holds until the fragment's view exists and contains the name field, which means
        // its layout has been inflated.
        waitFor(() -> me.getView() != null && me.getView().findViewById(R.id.ltv_name) != null);
        return me;
    }

    /** Taps the grid entry at the position on the Me page. */
    static void tapGrid(ATMeFragment me, int position) {
        RecyclerView grid = me.getView().findViewById(R.id.list_setting);
        // Robolectric does not lay out views on its own, and findViewHolderForAdapterPosition
        // returns null for positions that have not been laid out, so the grid is measured 1080
        // wide and up to 1920 high first. A position that falls outside that height would give a
        // null holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, as the system would build it. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Removes the next started intent from the shadow and fails with what it found when
        // nothing was started or a different class was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        // The activity is built from the started intent itself, so it receives the same extras the
        // app passed.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A request to the backend as the user's app would send it (for setting up another user's side). */
    static JSONObject call(BackendServer server, Accounts.User as, String path, String form) throws Exception {
        // The token and the user id go in the query as token and uin; the form string is sent as
        // the POST body unchanged, and an empty string sends an empty body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + "?token=" + as.token + "&uin=" + as.id)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // For a status of 400 or more the error stream is read instead, so the backend's error
        // JSON is returned rather than thrown; a body that is not JSON makes the JSONObject
        // constructor throw.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }
}
