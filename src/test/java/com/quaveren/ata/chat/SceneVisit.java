/*
 * Drives the main screen the way the engine would, and records every command the app sends back to
 * the engine. newProcess installs an instance of this class as the CommandManager singleton and
 * resets the engine-init flag, the static user and scene state, and the record. It must run before
 * main(). main() stores a location, starts ATMainActivity, waits for the user to load and raises
 * the surface. enter() then fetches a scene profile from the backend, sends it as a main_a command
 * and confirms the dialog this opens. last() reads the record back; the static commands list is
 * shared, and this class touches it only under the SceneVisit class lock.
 */
package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.waitFor;

import android.content.Context;

import com.quaveren.ata.R;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.demon.DeJNIInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import backend.Accounts;
import backend.BackendServer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The main screen of a new process, a scene entered as the engine shows it, and what the app tells the engine. */
final class SceneVisit extends CommandManager {

    /**
     * Each entry is the command type, one space, then its data. The list is static, so it holds
     * commands across instances until newProcess clears it.
     */
    static final List<String> commands = new ArrayList<>();

    /**
     * Only newProcess creates an instance, so the recorder is the object placed in
     * CommandManager.INSTANCE.
     */
    private SceneVisit(Context context) {
        super(context);
    }

    /** Waits until the friend card, laid out as on a screen, shows the name. */
    static void cardShows(android.app.Dialog card, String name) {
        android.view.View decor = card.getWindow().getDecorView();
        waitFor(() -> {
            // Measuring and laying out inside the polled condition redoes layout on every poll, so
            // a name set after an earlier try is still seen. The exact 1000x2000 specs give the
            // views a real size.
            decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1000, 2000);
            android.widget.TextView shown = card.findViewById(R.id.ltv_name);
            // A missing name view counts as not shown yet, so waitFor keeps polling instead of
            // failing.
            return shown != null && shown.getText().toString().contains(name);
        });
    }

    /** A new start of the process: no engine set up, no user, no scene; a recording CommandManager. */
    static void newProcess() {
        try {
            // With the init flag false, the app treats the engine as not yet set up, as after a
            // cold start.
            Field init = DeJNIInterface.class.getDeclaredField("mInitFinished");
            init.setAccessible(true);
            init.setBoolean(DeJNIInterface.shared(), false);
            // INSTANCE is static, hence the null target; afterwards getInstance hands out this
            // recorder.
            Field instance = CommandManager.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, new SceneVisit(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            // newProcess declares no checked exceptions, so any reflection failure ends the test
            // as an unchecked error.
            throw new IllegalStateException(e);
        }
        // These statics outlive a test in the same JVM, so they are cleared; main() then waits for
        // userInfoBean to be set again.
        ATMainActivity.userInfoBean = null;
        ATMainActivity.sUserId = 0;
        ATMainActivity.currentScene = null;
        synchronized (SceneVisit.class) {
            commands.clear();
        }
    }

    /** The main screen started (with a location fix stored as the splash stores it), its user loaded and its engine surface up. */
    static ActivityController<ATMainActivity> main() {
        // commit writes synchronously, so the location is stored before the activity starts and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Location", Context.MODE_PRIVATE).edit()
                .putString("longitude", "116.397").putString("latitude", "39.908").commit();
        ActivityController<ATMainActivity> controller = Robolectric.buildActivity(ATMainActivity.class).setup();
        // Polls until userInfoBean is set, so callers of main() can rely on a loaded user.
        waitFor(() -> ATMainActivity.userInfoBean != null);
        // The surface callback is called by hand, with a null holder, and only after the user is
        // loaded.
        controller.get().surfaceCreated(null);
        return controller;
    }

    /** The engine shows a scene (its profile as the user sees it) and the user confirms entering it. */
    static void enter(BackendServer server, Accounts.User user, int sceneId) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/api/scene/detail?token="
                + user.token + "&uin=" + user.id + "&scene_id=" + sceneId).openConnection();
        // Reads the whole body as UTF-8; for an error status, getInputStream throws and the test
        // fails here.
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only data.profile is forwarded, as the content of a main_a command.
        engine("main_a", new org.json.JSONObject(answer).getJSONObject("data").getJSONObject("profile").toString());
        // Confirming the scene detail dialog that main_a opened starts the entry; the wait below
        // holds until currentScene is set.
        com.quaveren.ata.AppTestSupport.sceneDetailDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ATMainActivity.currentScene != null);
    }

    /** The engine sends a command to the app, as the native side does. */
    static void engine(String name, String content) {
        // The strings are encoded to UTF-8 byte arrays because notifyEventNeedHandle takes bytes.
        CommandManager.getInstance(RuntimeEnvironment.getApplication())
                .notifyEventNeedHandle(name.getBytes(StandardCharsets.UTF_8), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the last command of that name the app gave the engine, or null. */
    static synchronized String last(String name) {
        // Scans from the newest entry backwards, so the latest match wins. Matching on the name
        // plus a space keeps "main" from matching a "main_a ..." entry.
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).startsWith(name + " ")) {
                // Drops the name and its space. For example, name "plane_l" (7 characters) on
                // "plane_l {"a":1}" gives substring(8), which is {"a":1}.
                return commands.get(i).substring(name.length() + 1);
            }
        }
        return null;
    }

    @Override
    public void notifyEventNeedSceneHandle(String type, String data) {
        // Recorded before delegating, so the command is logged even if the app's own handling
        // throws.
        synchronized (SceneVisit.class) {
            commands.add(type + " " + data);
        }
        // Delegating keeps the app's normal handling of the command.
        super.notifyEventNeedSceneHandle(type, data);
    }
}
