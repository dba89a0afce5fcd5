package com.quaveren.ata.me;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.noRequestInFlight;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.fragment.ATMeFragment;
import com.quaveren.ata.ui.fragment.ATMySettingActivity;
import com.quaveren.ata.ui.login.ATStickersShopActivity;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATMySceneActivity;
import com.quaveren.ata.ui.scene.ATSysNotifyActivity;
import com.quaveren.ata.ui.user.ATWalletActivity;
import com.quaveren.ata.ui.user.BlackListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    /**
     * Set fresh by backend() before each test; its hit counters are only ever compared against
     * values read earlier in the same test.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void headerShowsOwnProfileAndDailySignInOpensTheScorePage() throws Exception {
        Accounts.User me = signedIn("小明");
        // Captured before the page opens, so the last assertion counts only the sign-in caused by
        // the taps below and not any hits made while signing in or starting up.
        int signs = server.hits("/api/user/sign_in");
        ATMainActivity main = MeScreens.main();
        ATMeFragment page = MeScreens.mePage(main);
        View view = page.getView();
        // the page checks the day's sign-in at its start and again once the user's info arrives: both answered
        waitFor(() -> server.hits("/api/user/check_sign_in") > 1 && noRequestInFlight()
                && ((TextView) view.findViewById(R.id.tv_sign_status)).getText().length() > 0);
        assertEquals("小明", ((TextView) view.findViewById(R.id.ltv_name)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_my_gender).getVisibility());
        assertEquals(main.getString(R.string.not_sign_in), ((TextView) view.findViewById(R.id.tv_sign_status)).getText());

        view.findViewById(R.id.sign_in).performClick();
        // The first tap is expected to raise the backend's stored score for this user to 5 before
        // the status text turns to signed.
        waitFor(() -> me.info.optInt("score") == 5);
        waitFor(() -> ((TextView) view.findViewById(R.id.tv_sign_status)).getText().equals(main.getString(R.string.signed)));
        // getNextStartedActivity removes the intent it returns, so the check after the second tap
        // sees a newly started activity rather than this one.
        Intent score = shadowOf(main).getNextStartedActivity();
        assertEquals(ATAnnounceActivity.class.getName(), score.getComponent().getClassName());
        // The score page URL carries the user's token and id as token and uin, followed by a fixed
        // appid parameter.
        assertEquals(server.url() + "/page/user_score?token=" + me.token + "&uin=" + me.id + "&appid=YOUR_APP_ID",
                score.getStringExtra("web_url"));

        // signed today: the button only opens the score page again
        view.findViewById(R.id.sign_in).performClick();
        assertEquals(ATAnnounceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Two taps but only one more sign_in hit: once the day is signed, the button opens the
        // score page without calling the backend.
        assertEquals(signs + 1, server.hits("/api/user/sign_in"));
    }

    @Test
    public void signingInFromTheMainScreenShowsTheDaysSignInState() throws Exception {
        // The main activity is built directly, without the splash, and the user is signed in only
        // afterwards, so the page can learn of the day's sign-in only from what happens after the
        // new intent.
        ActivityController<ATMainActivity> controller = Robolectric.buildActivity(ATMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Accounts.User me = signedIn("小刚");
        // The sign-in is made straight against the backend as this user, so the app itself never
        // taps the button.
        MeScreens.call(server, me, "/api/user/sign_in", "");
        controller.newIntent(new Intent().putExtra("intent_type_key", 951));
        // The static userInfoBean is what the wait keys on; 300 ms of main-looper time then lets
        // posted work finish before the page is opened.
        waitFor(() -> ATMainActivity.userInfoBean != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View view = MeScreens.mePage(controller.get()).getView();
        waitFor(() -> ((TextView) view.findViewById(R.id.tv_sign_status)).getText().equals(controller.get().getString(R.string.signed)));
    }

    @Test
    public void gridOpensEachOfItsTargets() throws Exception {
        Accounts.User me = signedIn("小红");
        ATMainActivity main = MeScreens.main();
        ATMeFragment page = MeScreens.mePage(main);
        // Indexed by grid position 0 to 8; a null entry marks the position whose tap shows a
        // dialog instead of starting an activity, and two positions lead to the same announcement
        // page.
        Class<?>[] targets = {ATMySceneActivity.class, ATStickersShopActivity.class, ATWalletActivity.class,
                ATSysNotifyActivity.class, ATMySettingActivity.class, ATAnnounceActivity.class, BlackListActivity.class,
                null, ATAnnounceActivity.class};
        for (int i = 0; i < targets.length; i++) {
            MeScreens.tapGrid(page, i);
            if (targets[i] == null) {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                // Dismissed so that the next tap does not land on an open dialog, and so that a
                // later getLatestDialog check cannot pass on this one.
                ShadowDialog.getLatestDialog().dismiss();
                continue;
            }
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            // Only the first target is checked for extras: it must receive the signed-in user's id
            // as a string under user_id.
            if (i == 0) {
                assertEquals(String.valueOf(me.id), next.getStringExtra("user_id"));
            }
        }
    }
}
