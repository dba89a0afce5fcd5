/*
 * Exercises the account screens against the test backend: password login, SMS sign-up, profile
 * completion, password reset, the third-party login buttons, logout and a NIM kick-out. Each test
 * builds activities with Robolectric, types into and clicks views by id, and idles the main looper
 * after each step so listeners and posted work run; waitFor covers answers coming back over HTTP.
 * System.out is copied into an in-memory buffer for each test because the SMS codes are read from
 * the console output. Results are checked in the "userInfo" preferences, InMemoryNim's logged-in
 * account, the server's accounts and the activities started.
 */
package com.quaveren.ata.account;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.Receiver.KickReceiver;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.fragment.ATLoginFragment;
import com.quaveren.ata.ui.fragment.ATMySettingActivity;
import com.quaveren.ata.ui.fragment.ATSetPersonalInfoFragment;
import com.quaveren.ata.ui.fragment.ATSetPswdFragment;
import com.quaveren.ata.ui.fragment.ATValidationNumberFragment;
import com.quaveren.ata.ui.login.ATLoginAndRegisterActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The server is shared with every other test through AppTestSupport.backend, and its accounts
     * persist, so each test here uses its own phone number.
     */
    private BackendServer server;
    /**
     * Collects everything printed during one test; requestCode searches it for the SMS code.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void setUp() {
        server = backend();
        out = System.out;
        // The tee keeps the real console output visible while copying it. Autoflush pushes each
        // println through at once.
        System.setOut(new PrintStream(new TeeStream(out, console), true));
    }

    @After
    public void tearDown() {
        // Puts the real stream back and clears the NIM login, so the next test starts signed out
        // of NIM.
        System.setOut(out);
        InMemoryNim.reset();
    }

    /** The login screen as a page that needs login opens it from the main screen. */
    private ATLoginAndRegisterActivity openLogin() {
        ATMainActivity main = Robolectric.buildActivity(ATMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // showSceneList is expected to start the login screen here. The assertion checks that, and
        // the same intent then builds the login activity.
        main.showSceneList();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ATLoginAndRegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ATLoginAndRegisterActivity.class, intent).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Idles after setting the text, so work posted by text watchers is applied before the next
        // step, such as the confirm button being enabled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the screen shown in the login activity (the screens stack up in fl_base). */
    private static View screen(ATLoginAndRegisterActivity login, Class<? extends Fragment> type) {
        return shown(login, type).getView();
    }

    private static Fragment shown(ATLoginAndRegisterActivity login, Class<? extends Fragment> type) {
        // Looks the fragment up by a tag equal to its class's simple name. It returns null while
        // that screen is not added, which the waitFor calls below rely on.
        return login.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for the SMS code on the screen shown and reads it from the server's console. */
    private String requestCode(ATLoginAndRegisterActivity login, String phone) {
        View screen = screen(login, ATValidationNumberFragment.class);
        type(screen, R.id.at_edit_text_content, phone);
        click(screen, R.id.tv_get_validation);
        // Six digits after the phone. The phone goes into the pattern as is, which only works
        // because it is made of digits.
        Pattern sms = Pattern.compile("SMS code for " + phone + ": (\\d{6})");
        // The lambda can only say whether a match exists, so the code is matched again below to
        // read it. find takes the first code printed for that phone.
        waitFor(() -> sms.matcher(console.toString()).find());
        Matcher m = sms.matcher(console.toString());
        m.find();
        return m.group(1);
    }

    private ATLoginAndRegisterActivity registered(String phone) {
        ATLoginAndRegisterActivity login = openLogin();
        click(screen(login, ATLoginFragment.class), R.id.tv_new_register);
        String code = requestCode(login, phone);
        View screen = screen(login, ATValidationNumberFragment.class);
        TextView getCode = screen.findViewById(R.id.tv_get_validation);
        // Right after a code is sent, the button is disabled and its text starts with a 60-second
        // countdown.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("60s"));
        type(screen, R.id.at_edit_text, code);
        click(screen, R.id.confirm);
        // Sign-up ends on the personal-info screen, reached once the server has answered the code
        // check.
        waitFor(() -> shown(login, ATSetPersonalInfoFragment.class) != null);
        return login;
    }

    @Test
    public void passwordLoginOpensMainSignedIn() throws Exception {
        Accounts.User user = server.accounts.create("13900000001", "password1", "Alice");
        ATLoginAndRegisterActivity login = openLogin();
        View screen = screen(login, ATLoginFragment.class);
        type(screen, R.id.at_edit_text_content, "13900000001");
        // Confirm stays disabled until a password is typed as well as the phone.
        assertFalse(screen.findViewById(R.id.confirm).isEnabled());
        type(screen, R.id.at_edit_text_pwd, "password1");
        click(screen, R.id.confirm);
        // The login activity finishes only after a login succeeds, so this waits for the server's
        // answer.
        waitFor(login::isFinishing);
        assertEquals(user.token, session().getString("token", null));
        assertEquals("Alice", session().getString("nickname", null));
        assertEquals(user.info.getString("accid"), InMemoryNim.loggedInAccount());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(ATMainActivity.class.getName(), main.getComponent().getClassName());
        // After a login the main screen is started with intent_type_key 951. The same value is
        // checked after profile completion below.
        assertEquals(951, main.getIntExtra("intent_type_key", 0));
    }

    @Test
    public void wrongPasswordGetsMismatchToast() throws Exception {
        server.accounts.create("13900000002", "password1", "Bob");
        ATLoginAndRegisterActivity login = openLogin();
        View screen = screen(login, ATLoginFragment.class);
        type(screen, R.id.at_edit_text_content, "13900000002");
        type(screen, R.id.at_edit_text_pwd, "password2");
        click(screen, R.id.confirm);
        // A wrong password gets the mismatch toast, while the login screen stays open and NIM
        // stays logged out.
        waitForToast("账号与密码不匹配");
        assertFalse(login.isFinishing());
        assertNull(InMemoryNim.loggedInAccount());
    }

    @Test
    public void smsRegistrationSignsInAndAsksForProfile() {
        ATLoginAndRegisterActivity login = registered("13900000003");
        // The latest toast is the login_score text with " +5" appended.
        assertEquals(login.getString(R.string.login_score) + " +5", ShadowToast.getTextOfLatestToast());
        Accounts.User user = server.accounts.byPhone("13900000003");
        assertEquals(user.token, session().getString("token", null));
        // A new account starts with profile_complete 0, unlike signedIn, which writes 1.
        assertEquals(0, session().getInt("profile_complete", -1));
        assertEquals(user.info.optString("accid"), InMemoryNim.loggedInAccount());
    }

    @Test
    public void malformedPhoneGetsFormatToast() {
        ATLoginAndRegisterActivity login = openLogin();
        click(screen(login, ATLoginFragment.class), R.id.tv_new_register);
        View screen = screen(login, ATValidationNumberFragment.class);
        // Hits are counted before and after, so the check shows a five-digit phone never reaches
        // the server.
        int sent = server.hits("/api/auth/sms_code");
        type(screen, R.id.at_edit_text_content, "12345");
        click(screen, R.id.tv_get_validation);
        assertEquals(login.getString(R.string.hint_telNum_format), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.hits("/api/auth/sms_code"));
    }

    @Test
    public void personalInfoAfterSignUpCompletesTheProfile() {
        ATLoginAndRegisterActivity login = registered("13900000004");
        View screen = screen(login, ATSetPersonalInfoFragment.class);
        type(screen, R.id.et_nickname, "Carol");
        type(screen, R.id.et_input_pswd, "secret123");
        click(screen, R.id.rb_girl);
        click(screen, R.id.et_constellation);
        // The constellation picker is the latest dialog. Its complete button fills the field,
        // which is checked next as non-empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((TextView) screen.findViewById(R.id.et_constellation)).getText().toString().isEmpty());
        click(screen, R.id.confirm);
        waitFor(login::isFinishing);
        assertEquals(1, session().getInt("profile_complete", 0));
        Accounts.User user = server.accounts.byPhone("13900000004");
        assertEquals("Carol", user.info.optString("nickname"));
        // The girl radio button is stored on the server as sex 2.
        assertEquals(2, user.info.optInt("sex"));
        // The password typed on the personal-info screen replaces the account's password on the
        // server.
        assertEquals("secret123", user.password);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(ATMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(951, main.getIntExtra("intent_type_key", 0));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        Accounts.User user = server.accounts.create("13900000005", "password1", "Dave");
        ATLoginAndRegisterActivity login = openLogin();
        click(screen(login, ATLoginFragment.class), R.id.tv_forget_pswd);
        String code = requestCode(login, "13900000005");
        View screen = screen(login, ATValidationNumberFragment.class);
        type(screen, R.id.at_edit_text, code);
        click(screen, R.id.confirm);
        // A correct code on the forgot-password path leads to ATSetPswdFragment instead of the
        // personal-info screen.
        waitFor(() -> shown(login, ATSetPswdFragment.class) != null);
        screen = screen(login, ATSetPswdFragment.class);
        // The new password is typed into the view with id et_input_telNum.
        type(screen, R.id.et_input_telNum, "newpass123");
        click(screen, R.id.confirm);
        waitForToast("修改密码成功！");
        assertTrue(login.isFinishing());
        assertEquals("newpass123", user.password);

        // A second login activity, built without an intent, shows the server accepts the new
        // password.
        ATLoginAndRegisterActivity again = Robolectric.buildActivity(ATLoginAndRegisterActivity.class).setup().get();
        screen = screen(again, ATLoginFragment.class);
        type(screen, R.id.at_edit_text_content, "13900000005");
        type(screen, R.id.at_edit_text_pwd, "newpass123");
        click(screen, R.id.confirm);
        waitFor(again::isFinishing);
    }

    @Test
    public void qqLoginWithoutQQStaysOnLogin() {
        ATLoginAndRegisterActivity login = openLogin();
        // Without the QQ app, the click must leave the login screen open and send nothing to
        // /api/auth/check, as the unchanged hit count shows.
        int checks = server.hits("/api/auth/check");
        click(screen(login, ATLoginFragment.class), R.id.tv_QQ_login);
        assertFalse(login.isFinishing());
        assertEquals(checks, server.hits("/api/auth/check"));
    }

    @Test
    public void weChatLoginWithoutWeChatToasts() {
        ATLoginAndRegisterActivity login = openLogin();
        click(screen(login, ATLoginFragment.class), R.id.tv_weChat_login);
        // Without WeChat installed, the click only shows the not-installed toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheSession() {
        signedIn("Erin");
        ATMySettingActivity settings = Robolectric.buildActivity(ATMySettingActivity.class).setup().get();
        click(settings.getWindow().getDecorView(), R.id.logout);
        // Logout removes the token from the session and logs out of NIM before finishing and
        // starting the main screen.
        assertFalse(session().contains("token"));
        assertNull(InMemoryNim.loggedInAccount());
        assertTrue(settings.isFinishing());
        assertEquals(ATMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kickOutOffersReLogin() throws Exception {
        signedIn("Fay");
        ATMySettingActivity settings = Robolectric.buildActivity(ATMySettingActivity.class).setup().get();
        // Makes NIM report a kick-out; idling lets the app's handler show the confirm dialog.
        InMemoryNim.kickOut();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the kick-out's sticky broadcast needs its permission on a device
        assertTrue(java.util.Arrays.asList(settings.getPackageManager().getPackageInfo(settings.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(android.Manifest.permission.BROADCAST_STICKY));
        // The kick-out has already cleared the session and the NIM login before the user answers
        // the dialog.
        assertFalse(session().contains("token"));
        assertNull(InMemoryNim.loggedInAccount());
        // Robolectric hands the receiver the sender's (application) context; a device hands it the activity
        dialog.dismiss();
        // The receiver is read from ATBaseActivity's private field and called directly with the
        // activity as context, so the dialog it opens belongs to the activity.
        java.lang.reflect.Field receiver = com.quaveren.ata.ui.base.ATBaseActivity.class.getDeclaredField("kickReceiver");
        receiver.setAccessible(true);
        ((KickReceiver) receiver.get(settings)).onReceive(settings, new Intent(KickReceiver.KICK_OUT_INFO));
        // Confirming starts the main screen with intent_type_key set to KICK_RE_LOGIN. Given that
        // intent through newIntent, the main screen opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(KickReceiver.KICK_RE_LOGIN, intent.getIntExtra("intent_type_key", 0));
        ATMainActivity main = Robolectric.buildActivity(ATMainActivity.class).setup().newIntent(intent).get();
        assertEquals(ATLoginAndRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Writes to two streams (the console stays visible). */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
