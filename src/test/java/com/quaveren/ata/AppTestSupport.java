package com.quaveren.ata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Accounts;
import backend.BackendServer;

/** The backend stand-in for the tests, and waits for the app's answers on the main looper. */
public final class AppTestSupport {

    private static BackendServer server;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once and points the app's server setting at it. */
    public static BackendServer backend() {
        if (server == null) {
            try {
                server = new BackendServer().startServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putString("pref_server_host", server.url()).commit();
        return server;
    }

    /**
     * A new account on the backend stand-in, signed in as the app's login leaves it: the session under
     * "userInfo" and the NIM login (through the NIM replacement).
     */
    public static Accounts.User signedIn(String nickname) {
        BackendServer server = backend();
        Accounts.User user;
        try {
            user = server.accounts.create("138" + (10000000 + server.accounts.all().size()), "password1", nickname);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        String accid = user.info.optString("accid");
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("token", user.token).putString("uin", String.valueOf(user.id))
                .putString("userId", String.valueOf(user.id)).putInt("profile_complete", 1)
                .putString("nickname", nickname).putString("accid", accid).putString("im_token", user.token).commit();
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class)
                .login(new com.netease.nimlib.sdk.auth.LoginInfo(accid, user.token));
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    /**
     * Holds the backend stand-in's answers on a path until the returned latch is counted down; from
     * then on the path answers as before.
     */
    public static java.util.concurrent.CountDownLatch holdAnswers(String path) {
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        BackendServer.Handler answer = backend().handler(path);
        backend().route(path, p -> {
            try {
                release.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return answer.handle(p);
        });
        return release;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No request of the app waits for its answer: each answer has been handed to the main looper, where
     * waitFor's last idle applies it.
     */
    public static boolean noRequestInFlight() {
        return com.yanzhenjie.nohttp.NoHttp.getRequestQueueInstance().unFinishSize() == 0;
    }

    /** The scene detail dialog the engine's main_a opened, once shown (a loading dialog may show after it). */
    public static com.quaveren.ata.ui.dialog.SceneDetailDialog sceneDetailDialog() {
        java.util.function.Supplier<android.app.Dialog> shown = () -> org.robolectric.shadows.ShadowDialog.getShownDialogs()
                .stream().filter(d -> d instanceof com.quaveren.ata.ui.dialog.SceneDetailDialog && d.isShowing())
                .reduce((a, b) -> b).orElse(null);
        waitFor(() -> shown.get() != null);
        return (com.quaveren.ata.ui.dialog.SceneDetailDialog) shown.get();
    }
}
