/*
 * Checks the settings screen reached from the Me page grid: the page or URL each row opens, the
 * scene-message switch, logout and the server-host dialog. openSettings signs in, starts the main
 * screen and taps grid position 4, and tap() returns whatever a click on a row has started. The
 * expected URLs are built from the test backend's url().
 */
package com.quaveren.ata.me;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.fragment.ATMySettingActivity;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.SceneMessageSettingActivity;
import com.quaveren.ata.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    /**
     * Grid position 4 is the settings entry, matching the target at that index in MePageTest's
     * grid test.
     */
    private ATMySettingActivity openSettings() throws Exception {
        signedIn("设置");
        ATMainActivity main = MeScreens.main();
        MeScreens.tapGrid(MeScreens.mePage(main), 4);
        return MeScreens.open(main, ATMySettingActivity.class);
    }

    /**
     * Returns null if the click started nothing; the intent it returns is removed from the shadow,
     * so each tap sees only its own result.
     */
    private Intent tap(ATMySettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void pagesPushSettingRatingAndLogout() throws Exception {
        ATMySettingActivity settings = openSettings();
        assertEquals(server.url() + "/page/agreement", tap(settings, R.id.tv_protocol).getStringExtra("web_url"));
        assertEquals(server.url() + "/page/copyright", tap(settings, R.id.tv_copyright).getStringExtra("web_url"));
        assertEquals(server.url() + "/page/feedback", tap(settings, R.id.tv_feedback).getStringExtra("web_url"));
        Intent about = tap(settings, R.id.tv_about);
        assertEquals(ATAnnounceActivity.class.getName(), about.getComponent().getClassName());
        // The about page URL has the app's version name appended as a version parameter.
        assertEquals(server.url() + "/page/about?version=" + AppUtils.getAppVersionName(), about.getStringExtra("web_url"));
        assertEquals(SceneMessageSettingActivity.class.getName(),
                tap(settings, R.id.tv_push_setting).getComponent().getClassName());
        Intent market = tap(settings, R.id.tv_scoring);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rating opens a market URI built from the package name through ACTION_VIEW rather than
        // naming an activity class.
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());

        // Logout is checked on three effects: the settings screen finishes, the main activity is
        // started, and token is removed from the userInfo preferences.
        settings.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertEquals(ATMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(settings.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("token"));
    }

    @Test
    public void theSceneMessageSwitchTurnsTheMessageNotificationsOffAndOn() throws Exception {
        Intent open = tap(openSettings(), R.id.tv_push_setting);
        SceneMessageSettingActivity page = org.robolectric.Robolectric.buildActivity(SceneMessageSettingActivity.class, open).setup().get();
        // The phone number is built from the count of existing accounts so that it does not
        // repeat; with 5 accounts it is "135" + 20000005, giving 13520000005.
        String from = String.valueOf(server.accounts.create("135" + (20000000 + server.accounts.all().size()), "password1", "阿明").id);
        android.app.NotificationManager manager = (android.app.NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications already posted are counted first, so the assertions below compare only the
        // change.
        int shown = shadowOf(manager).getAllNotifications().size();

        // The first click is expected to switch scene messages off, so an incoming message adds no
        // notification.
        page.findViewById(R.id.asb_scene_msg).performClick();
        InMemoryNim.receiveMessage(from, new org.json.JSONObject().put("content", "在吗").toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, shadowOf(manager).getAllNotifications().size());

        // The second click switches them back on, and the next message adds exactly one
        // notification.
        page.findViewById(R.id.asb_scene_msg).performClick();
        InMemoryNim.receiveMessage(from, new org.json.JSONObject().put("content", "在吗？").toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void serverHostDialogSavesTheHost() throws Exception {
        ATMySettingActivity settings = openSettings();
        settings.findViewById(R.id.set_server_host).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText host = (EditText) shadowOf(dialog).getView();
        host.setText("http://127.0.0.1:18080");
        // Clicking the positive button is what stores the typed text under pref_server_host in the
        // app preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18080", RuntimeEnvironment.getApplication()
                .getSharedPreferences("app", Context.MODE_PRIVATE).getString("pref_server_host", null));
        // The toast text is matched exactly.
        assertEquals("保存成功，重启生效", ShadowToast.getTextOfLatestToast());
        backend();
    }
}
