/*
 * Drives the main activity's view pager in Robolectric and checks three things: which callback
 * manager and command callback the engine holds on each page, that a logged-out user moving to a
 * side page is sent back to the main page and on to login, and that the avatar tab raises the main
 * page and fills its badges. Every test first calls MainScreenSupport.server(), which resets the
 * static state the activity shares across tests. The in-memory chat service is reset after each
 * test so the next one starts empty.
 */
package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.ui.login.ATLoginAndRegisterActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // server() also clears the native init flag and the activity's static user and scene
        // fields, so it has to run before any activity is built.
        server = MainScreenSupport.server();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void swipingThePagesSelectsEachPagesEngineBundle() {
        MainScreenSupport.user("me");
        ATMainActivity main = MainScreenSupport.start();

        // Captured here so the later checks can compare by identity which manager the engine was
        // given on each page.
        CommandManager commandManager = CommandManager.getInstance(main);

        main.main_vp.setCurrentItem(ATMainActivity.PLAYGROUND_SCENE);
        // Idling the main looper runs the page-change work the pager posted; without it the engine
        // would still hold the previous page's objects.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Engine.callbackManager());
        // On the playground page the engine holds some callback manager, but not the app's
        // CommandManager.
        assertNotSame(commandManager, Engine.callbackManager());

        main.main_vp.setCurrentItem(ATMainActivity.AIRPORT_SCENE);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(commandManager, Engine.callbackManager());
        // On the airport page the engine is back on CommandManager, but its command callback is
        // still not the main page's listener.
        assertNotSame(main.commandListener, Engine.commandCallback(commandManager));

        main.main_vp.setCurrentItem(ATMainActivity.MAIN_SCENE);
        shadowOf(Looper.getMainLooper()).idle();
        // Only on the main page is the activity's own commandListener the callback again.
        assertSame(main.commandListener, Engine.commandCallback(commandManager));
    }

    @Test
    public void aSidePageWhenLoggedOutSnapsBackAndAsksForLogin() {
        // Clearing the stored user info leaves the app logged out before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // The hit count taken before the start lets the wait below detect the profile request made
        // by this activity, not an earlier one.
        int asked = server.hits("/api/user/profile");
        ATMainActivity main = Robolectric.buildActivity(ATMainActivity.class).setup().get();
        waitFor(() -> server.hits("/api/user/profile") > asked);
        // Half a second of looper time lets the profile answer be applied before the page is
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        main.main_vp.setCurrentItem(ATMainActivity.AIRPORT_SCENE);
        shadowOf(Looper.getMainLooper()).idle();

        // The pager snaps back to the main page instead of staying on the airport page.
        assertEquals(ATMainActivity.MAIN_SCENE, main.main_vp.getCurrentItem());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ATLoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void theAvatarTabDragsUpTheMainPageWithItsBadges() {
        Accounts.User me = MainScreenSupport.user("me");
        // Two unread entries of type 1 and one of type 3 are expected to show as 2 on the message
        // badge and 1 on the user badge.
        server.mainScreen.addUnread(me.id, 1);
        server.mainScreen.addUnread(me.id, 1);
        server.mainScreen.addUnread(me.id, 3);
        ATMainActivity main = MainScreenSupport.start();
        View page = main.findViewById(R.id.main_page_container);
        // Before the tab is touched, the main page sits lowered, with a positive vertical offset.
        assertTrue(page.getTranslationY() > 0);

        // Child 1 of the tab bar is the avatar frame, and its first child is the view that takes
        // the click.
        ViewGroup avatarFrame = (ViewGroup) ((ViewGroup) main.findViewById(R.id.at_tab)).getChildAt(1);
        avatarFrame.getChildAt(0).performClick();
        // A second of looper time lets the page finish sliding up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0f, page.getTranslationY(), 0.5f);
        // The message badge is filled asynchronously, so the test waits for it; the user badge is
        // only read after that.
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.badge_message)).getText().toString()));
        assertEquals("1", ((TextView) main.findViewById(R.id.badge_user)).getText().toString());
        main.findViewById(R.id.tab_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.friend_page).getVisibility());
    }
}
