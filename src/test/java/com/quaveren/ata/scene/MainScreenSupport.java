/*
 * Shared fixtures for the scene tests: they reset process-wide static state, sign a user in with a
 * stored location, start ATMainActivity and drive it the way the native engine would, make backend
 * calls as a second client, and serve zip downloads from a local HTTP server whose answers can
 * stall halfway. The expected order is server() first, which resets statics and installs Engine,
 * then user(...), then start() or enterScene(). engine() injects commands through CommandManager,
 * the same entry the native side uses. The static controller, the download server and its hit
 * counts outlive a single test.
 */
package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;

import android.content.Context;

import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.demon.DeJNIInterface;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import backend.Accounts;
import backend.BackendServer;

/** Starts the main screen signed in, with the engine surface up, and plays the engine. */
final class MainScreenSupport {

    private MainScreenSupport() {
    }

    /** The backend, the app in a new process. */
    static BackendServer server() {
        BackendServer server = backend();
        newProcess();
        return server;
    }

    /** Each test is a new start of the process: the engine not set up yet, no user, no scene. */
    private static void newProcess() {
        try {
            // The shared DeJNIInterface keeps mInitFinished across tests; setting it back to false
            // through reflection makes the next activity run its native setup again. If the field
            // is missing, the reflection error is rethrown unchecked so the test fails at setup.
            Field init = DeJNIInterface.class.getDeclaredField("mInitFinished");
            init.setAccessible(true);
            init.setBoolean(DeJNIInterface.shared(), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // These statics live as long as the JVM, so a previous test's user, id or current scene
        // would otherwise carry over.
        ATMainActivity.userInfoBean = null;
        ATMainActivity.sUserId = 0;
        ATMainActivity.currentScene = null;
        Engine.install(RuntimeEnvironment.getApplication());
    }

    /** A call to the backend as the user's app makes it elsewhere (token and uin), e.g. on another device. */
    static void post(BackendServer server, Accounts.User user, String path, JSONObject params) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Adds token and uin to the caller's own params object, so the request is made as that
        // user; the passed object is changed.
        params.put("token", user.token).put("uin", String.valueOf(user.id));
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole answer body is read as JSON. Any non-zero errno becomes an AssertionError
        // carrying the answer, so a failed setup call stops the test where it happened.
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (answer.getInt("errno") != 0) {
            throw new AssertionError(answer.toString());
        }
    }

    /**
     * Created lazily on the first fileUrl call and kept for the rest of the JVM; no shown code
     * stops it.
     */
    private static com.sun.net.httpserver.HttpServer files;

    /** A zip holding one file (entry path and text). */
    static byte[] zip(String entry, String text) throws java.io.IOException {
        // Builds the archive in memory, with exactly one entry whose text is written as UTF-8.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Concurrent because the download handlers run on the server's pool threads while tests read
     * the counts.
     */
    private static final Map<String, Integer> fileHits = new java.util.concurrent.ConcurrentHashMap<>();

    /** Serves the bytes under the name from a local download host; its URL. */
    static String fileUrl(String name, byte[] body) throws java.io.IOException {
        return fileUrl(name, body, null);
    }

    /** As fileUrl, the second half of the bytes held back until the gate opens. */
    static String fileUrl(String name, byte[] body, java.util.concurrent.CountDownLatch gate) throws java.io.IOException {
        if (files == null) {
            // Binding to port 0 on the loopback address lets the system pick a free port; a
            // backlog of 0 asks for the system default.
            files = com.sun.net.httpserver.HttpServer.create(
                    new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
            // A cached pool means a handler blocked on its gate does not hold up other downloads.
            files.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            files.start();
        }
        // HttpServer rejects a second context with the same path, so each name can be registered
        // only once per JVM.
        files.createContext("/" + name, exchange -> {
            // The hit is counted before any bytes are sent, so a download stalled at the gate is
            // already counted.
            fileHits.merge(name, 1, Integer::sum);
            // The header announces the full length even when the second half is held back.
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                // The split point is length / 2: an 11-byte body sends 5 bytes here and the
                // remaining 6 after the gate.
                out.write(body, 0, body.length / 2);
                // Flushing pushes the first half to the client while the gate is still closed.
                out.flush();
                if (gate != null) {
                    gate.await();
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                // An interrupt while waiting at the gate ends the response with an IOException.
                throw new java.io.IOException(e);
            }
        });
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name;
    }

    /** How often the local download host served the name. */
    static int fileHits(String name) {
        // Returns 0 for a name that was never served.
        return fileHits.getOrDefault(name, 0);
    }

    /** A user signed in as the login leaves it, with a location fix stored as the splash stores it. */
    static Accounts.User user(String nickname) {
        Accounts.User user = signedIn(nickname);
        // The stored fix uses the same coordinates the tests give their scenes, so those scenes
        // count as nearby.
        RuntimeEnvironment.getApplication().getSharedPreferences("Location", Context.MODE_PRIVATE).edit()
                .putString("longitude", "116.397").putString("latitude", "39.908").commit();
        return user;
    }

    /** The main screen started and its engine surface created, the user loaded. */
    static ActivityController<ATMainActivity> controller;

    static ATMainActivity start() {
        // setup() carries the activity through create, start and resume. The controller is kept so
        // tests can later pause, stop, restart and resume it.
        controller = Robolectric.buildActivity(ATMainActivity.class).setup();
        ATMainActivity main = controller.get();
        waitFor(() -> ATMainActivity.userInfoBean != null);
        // The surface callback is called by hand, with a null holder, only after the user has
        // loaded.
        main.surfaceCreated(null);
        return main;
    }

    /** The main screen started, the scene tapped in AR and entered from its detail dialog; the scene page up. */
    static ATMainActivity enterScene(int sceneId) {
        ATMainActivity main = start();
        // main_e is the engine reply the tests wait for once the nearby scenes have been handed
        // over; tapping before it arrives would find no scenes.
        waitFor(() -> Engine.last("main_e") != null);
        // A main_a command carrying the scene's Id stands for the user tapping that scene in AR,
        // which opens its detail dialog.
        engine("main_a", "{\"Id\":" + sceneId + "}");
        com.quaveren.ata.AppTestSupport.sceneDetailDialog().findViewById(com.quaveren.ata.R.id.btn_confirm).performClick();
        // Both the current scene and the scene page fragment have to be present, because they
        // appear at different moments.
        waitFor(() -> ATMainActivity.currentScene != null && main.getSupportFragmentManager()
                .findFragmentByTag(com.quaveren.ata.ui.fragment.ATNewScenarioFragment.class.getSimpleName()) != null);
        return main;
    }

    /** The engine sends a command to the app, as the native side does. */
    static void engine(String name, String content) {
        // Name and content are sent as UTF-8 bytes, the form notifyEventNeedHandle takes.
        CommandManager.getInstance(RuntimeEnvironment.getApplication())
                .notifyEventNeedHandle(name.getBytes(StandardCharsets.UTF_8), content.getBytes(StandardCharsets.UTF_8));
    }
}
