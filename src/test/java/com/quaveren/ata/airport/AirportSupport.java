/*
 * Helpers for the airport tests. They reset the engine's static state so each test behaves like a
 * new process start. They also open ATMainActivity on a chosen pager page and wait until that
 * page's requests are answered, find fragments by type, and hand the app engine events as the
 * native engine would. freshProcess is called before a page is opened.
 */
package com.quaveren.ata.airport;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.demon.DeJNIInterface;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.BackendServer;

/** Opens the main screen signed in on a page of its pager, and plays the engine. */
final class AirportSupport {

    private static final String PROFILE = "/api/user/profile";

    private AirportSupport() {
    }

    /** Each test is a new start of the process: the engine's command manager is made anew. */
    static void freshProcess() throws Exception {
        // Clearing the singleton field makes the next getInstance call build a new CommandManager.
        Field instance = CommandManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field engineUp = DeJNIInterface.class.getDeclaredField("mInitFinished");
        engineUp.setAccessible(true);
        // Sets the flag on the shared instance back to false.
        engineUp.setBoolean(DeJNIInterface.shared(), false);
    }

    static ATMainActivity openPage(BackendServer server, int page) {
        // The count before the activity is built. A higher count afterwards shows the main screen
        // has asked for the profile.
        int asked = server.hits(PROFILE);
        ATMainActivity main = Robolectric.buildActivity(ATMainActivity.class).setup().get();
        waitFor(() -> server.hits(PROFILE) > asked);
        // Applies the profile answer before the page is changed.
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the page makes it ask the server again, so the wait below covers both sets of
        // requests.
        main.main_vp.setCurrentItem(page);
        // a page asks the server as it is made and again as it is selected: act once every answer is applied
        waitFor(AppTestSupport::noRequestInFlight);
        return main;
    }

    /**
     * Returns the first added fragment of that type, or null while none is attached.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The engine calling the app back. */
    static void engine(String name, String content) {
        // Name and content are passed as bytes in the platform's default charset. The looper is
        // then idled, so the handling posted to the main thread has run when this returns.
        CommandManager.getInstance(RuntimeEnvironment.getApplication()).notifyEventNeedHandle(name.getBytes(), content.getBytes());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String json(JSONObject o) {
        return o.toString();
    }
}
