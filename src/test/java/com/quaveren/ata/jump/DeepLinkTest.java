/*
 * Robolectric tests that follow a jump from where it enters (a deep-link URI, a push extra, a
 * notification or a direct JumpHelper call) through SplashActivity and ATMainActivity to the
 * screen it opens. setUp makes every test a first start: the intro is marked seen, all permissions
 * are granted and SplashActivity.firstEnter is true. Tests of a later start set firstEnter to
 * false themselves. On a first start the splash only forwards the jump to the main screen, which
 * routes it. On a later start the splash routes the jump directly. One test swaps
 * CommandManager.INSTANCE for EngineLog to check the commands sent to the engine.
 */
package com.quaveren.ata.jump;

import static com.quaveren.ata.AppTestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.manager.CommandManager;
import com.quaveren.ata.server.ATPushMessageServer;
import com.quaveren.ata.ui.dialog.AgreeDialog;
import com.quaveren.ata.ui.IntroActivity;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.login.ATLoginAndRegisterActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSysNotifyActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata.utils.FileManager;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * All granted up front, so the launch path under test is the one where every runtime
     * permission is already held.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO};

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Ensures the test backend exists before any activity starts and sends requests.
        backend();
        app = RuntimeEnvironment.getApplication();
        // Marks the intro as already seen in the "app" preferences, so the launch does not depend
        // on it.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean(IntroActivity.FIRST_OPEN, false).commit();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // firstEnter is static and would otherwise carry over from the previous test, so every
        // test starts here as a first start.
        setFirstEnter(true);
    }

    /** The app's CommandManager, keeping what it hands the engine stand-in. */
    private static class EngineLog extends CommandManager {
        /**
         * Entries take the form type, one space, data, which is the exact text the plane assertion
         * compares against.
         */
        final java.util.List<String> sent = new java.util.ArrayList<>();

        EngineLog(Context context) {
            super(context);
        }

        @Override
        public void notifyEventNeedSceneHandle(String type, String data) {
            // Recorded before delegating, so the entry exists even if the app's handling fails.
            sent.add(type + " " + data);
            super.notifyEventNeedSceneHandle(type, data);
        }
    }

    private static void setFirstEnter(boolean value) throws Exception {
        // firstEnter is a private static field of SplashActivity, so it is set by reflection with
        // a null target.
        java.lang.reflect.Field firstEnter = SplashActivity.class.getDeclaredField("firstEnter");
        firstEnter.setAccessible(true);
        firstEnter.setBoolean(null, value);
    }

    private Intent deepLink(String jump) {
        // Uri.encode escapes the JSON so it survives as one query value. For example,
        // {"page":"go_sys_notify"} becomes %7B%22page%22%3A%22go_sys_notify%22%7D.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ata://open?jump=" + Uri.encode(jump)));
        // BROWSABLE is the category a link opened from a browser carries, so resolution below goes
        // through the same manifest filter.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    @Test
    public void deepLinkOnFirstStartOpensMainWhichRoutesTheJump() {
        Intent link = deepLink("{\"page\":\"go_sys_notify\"}");
        ComponentName target = link.resolveActivity(app.getPackageManager());
        assertEquals(SplashActivity.class.getName(), target.getClassName());

        // On a first start the splash does not route the jump itself; it starts the main screen
        // and finishes.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link.setComponent(target)).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(ATMainActivity.class.getName(), main.getComponent().getClassName());
        // The key is checked by its literal value, so any change in what the splash sets shows up
        // here.
        assertEquals(9236, main.getIntExtra("intent_type_key", 0));
        assertTrue(splash.isFinishing());

        // Feeding the very intent the splash started into a new main screen shows that the main
        // screen does the routing.
        ATMainActivity activity = Robolectric.buildActivity(ATMainActivity.class, main).setup().get();
        assertEquals(ATSysNotifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushJumpOnLaterStartRoutesAtOnce() throws Exception {
        setFirstEnter(false);
        Intent push = new Intent(app, SplashActivity.class)
                .putExtra("jump", "{\"page\":\"go_user_home\",\"user_id\":\"42\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("user_id"));
        // Exactly one start: the homepage, with no main screen started as well.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void brokenDeepLinkOpensNothingOnLaterStart() throws Exception {
        setFirstEnter(false);
        // "{page:" is not valid JSON; the splash must start nothing and still finish.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, deepLink("{page:")).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void friendLinkOpensTheSharersFriendRequest() throws Exception {
        AppTestSupport.signedIn("阿周");
        // The phone number is built from the account count, so each created account gets a
        // different one. For example, with 3 accounts it is 13510000003.
        Accounts.User sharer = backend().accounts.create("135" + (10000000 + backend().accounts.all().size()), "password1", "阿兰");
        setFirstEnter(false);
        JSONObject jump = new JSONObject().put("page", "friend_request_agree")
                .put("share_user_id", String.valueOf(sharer.id)).put("share_id", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, deepLink(jump.toString())).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        // Even on a later start, the friend link goes through the main screen, keyed with
        // FRIEND_REQUEST.
        assertEquals(SplashActivity.FRIEND_REQUEST, main.getIntExtra("intent_type_key", 0));

        Robolectric.buildActivity(ATMainActivity.class, main).setup();
        // Searches all shown dialogs for an AgreeDialog that is still showing, since other dialogs
        // may have been shown too.
        java.util.function.Supplier<android.app.Dialog> agree = () -> org.robolectric.shadows.ShadowDialog.getShownDialogs()
                .stream().filter(d -> d instanceof AgreeDialog && d.isShowing()).findFirst().orElse(null);
        // Polls because the title depends on the sharer's details; it must end up containing the
        // sharer's name.
        AppTestSupport.waitFor(() -> agree.get() != null && ((android.widget.TextView) agree.get()
                .findViewById(R.id.tv_scenario_title)).getText().toString().contains("阿兰"));
    }

    @Test
    public void keysReachTheRunningMainScreen() throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, ATMainActivity.class), 0);
        // With singleTask, a jump reaches the running main screen through onNewIntent, which
        // controller.newIntent reproduces below.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        ActivityController<ATMainActivity> controller = Robolectric.buildActivity(ATMainActivity.class).setup();
        ATMainActivity main = controller.get();
        // Lets work posted during setup finish before the first jump.
        shadowOf(Looper.getMainLooper()).idle();

        JumpHelper.handleJump(main, new org.json.JSONObject("{\"page\":\"go_friend_page\"}"));
        // handleJump started an intent from main; handing it back through newIntent delivers it to
        // the same instance.
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        // Idling for a second lets delayed work posted by the tab switch run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.findViewById(R.id.tab_friend).isSelected());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.friend_page).getVisibility());

        JumpHelper.handleJump(main, new org.json.JSONObject("{\"page\":\"go_user_page\"}"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.findViewById(R.id.tab_user).isSelected());

        JumpHelper.handleJump(main, new org.json.JSONObject("{\"page\":\"go_notify\"}"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.findViewById(R.id.tab_message).isSelected());
        // go_notify selects the message tab and also moves its pager to item 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_mes)).getCurrentItem());

        JumpHelper.handleJump(main, new org.json.JSONObject("{\"page\":\"go_piazza\"}"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // signed out, the piazza snaps back to the main scene and the login opens
        assertEquals(ATMainActivity.MAIN_SCENE, main.main_vp.getCurrentItem());
        assertEquals(ATLoginAndRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void planeAndSceneJumpsReachTheSignedInMainScreen() throws Exception {
        BackendServer server = backend();
        Accounts.User me = AppTestSupport.signedIn("阿周");
        // Same count-based number as above, with a different prefix so it cannot collide with the
        // other created accounts.
        Accounts.User owner = server.accounts.create("136" + (10000000 + server.accounts.all().size()), "password1", "owner");
        // Kept as a string because jumps carry scene_id as text; it is parsed where an int is
        // compared.
        String sceneId = server.mainScreen.addScene(owner.id, "湖边", 0, 116.397, 39.908).getString("Id");
        // currentScene is static, so it is cleared to make the null check after the bare go_scene
        // meaningful.
        ATMainActivity.currentScene = null;
        EngineLog engine = new EngineLog(app);
        java.lang.reflect.Field instance = CommandManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Installed before the main screen is built, so every command it sends reaches EngineLog.
        instance.set(null, engine);
        ActivityController<ATMainActivity> controller = Robolectric.buildActivity(ATMainActivity.class).setup();
        ATMainActivity main = controller.get();
        AppTestSupport.waitFor(() -> ATMainActivity.userInfoBean != null);
        // Drops the starts made during setup, so the next getNextStartedActivity returns the
        // jump's own intent.
        shadowOf(main).clearNextStartedActivities();

        JumpHelper.handleJump(main, new JSONObject().put("page", "go_open_fmessage").put("fmsg_id", "88"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ATMainActivity.AIRPORT_SCENE, main.main_vp.getCurrentItem());
        // The exact text of the plane_l command is compared, including the fmsg_id 88 and the
        // false show flag.
        assertTrue(engine.sent.contains("plane_l {\"fmsg_id\":\"88\",\"show\":false}"));
        // Moves back to the main scene first, so the next check proves go_fmessage switches to the
        // airport scene on its own.
        main.main_vp.setCurrentItem(ATMainActivity.MAIN_SCENE);
        JumpHelper.handleJump(main, new JSONObject().put("page", "go_fmessage"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ATMainActivity.AIRPORT_SCENE, main.main_vp.getCurrentItem());

        // Baseline count of scene-enter requests; the later counts are compared against it.
        int enters = server.hits("/api/scene/enter");

        JumpHelper.handleJump(main, new JSONObject().put("page", "go_scene"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A go_scene jump without scene_id enters nothing: no enter request is made and no current
        // scene is set.
        assertEquals(enters, server.hits("/api/scene/enter"));
        assertNull(ATMainActivity.currentScene);

        // ext is itself a JSON string, and it ends up as the scene's setup.json.
        JumpHelper.handleJump(main, new JSONObject().put("page", "go_scene").put("scene_id", sceneId).put("ext", "{\"round\":1}"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        AppTestSupport.waitFor(() -> ATMainActivity.currentScene != null);
        assertEquals(Integer.parseInt(sceneId), ATMainActivity.currentScene.getId());
        assertTrue(server.mainScreen.isPresent(Integer.parseInt(sceneId), me.id));
        // Once a scene is entered, the main pager is hidden.
        assertEquals(android.view.View.GONE, main.main_vp.getVisibility());
        java.io.File setup = new java.io.File(FileManager.getSceneDir(sceneId), "setup.json");
        assertEquals("{\"round\":1}", new String(java.nio.file.Files.readAllBytes(setup.toPath())));

        JumpHelper.handleJump(main, new JSONObject().put("page", "go_scene").put("scene_id", sceneId).put("ext", "{\"round\":2}"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Across both jumps to this scene only one enter request is counted, yet the second ext
        // still replaces setup.json.
        assertEquals(enters + 1, server.hits("/api/scene/enter"));
        assertEquals("{\"round\":2}", new String(java.nio.file.Files.readAllBytes(setup.toPath())));
        // Cleared so later tests do not start inside a scene.
        ATMainActivity.currentScene = null;
    }

    @Test
    public void pushMessageNotificationOpensItsScreen() {
        ActivityController<ATMainActivity> controller = Robolectric.buildActivity(ATMainActivity.class).setup();
        ATMainActivity main = controller.get();
        // The push body nests a display part with title and text, and an extra whose act selects
        // the screen to open.
        Intent message = new Intent().putExtra("body",
                "{\"body\":{\"title\":\"系统通知\",\"text\":\"你有一条新通知\"},\"extra\":{\"act\":\"sys_notify\"}}");
        // onMessage is called directly with the application, as a push delivery would.
        new ATPushMessageServer().onMessage(app, message);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on this being the only notification posted in this test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("你有一条新通知", shadowOf(notification).getContentText().toString());
        // The intent saved in the notification's PendingIntent goes to the running main screen,
        // which then opens the system-notice screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        controller.newIntent(open);
        assertEquals(ATSysNotifyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
