/*
 * Tests profile editing along the path a user takes: main screen, Me page, own homepage, then the
 * profile screen, each opened through MeScreens. The for-result intents are kept so results can be
 * handed back by hand. Text fields are edited through ATAddFriendMessageActivity, and its result
 * is fed to the profile. Each change is checked on the backend server's account record and in the
 * views. tearDown resets InMemoryNim so its state does not carry into the next test.
 */
package com.quaveren.ata.me;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.fragment.ATMyProfileActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.HomepageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private BackendServer server;
    private ATMainActivity main;
    private HomepageActivity home;
    private com.quaveren.ata.ui.fragment.ATMeFragment mePage;
    /**
     * The for-result intents main used for the homepage and the homepage used for the profile.
     * They are kept so the first test can later return RESULT_OK under the right request.
     */
    private Intent homeRequest;
    private Intent profileRequest;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    /**
     * Signs in with the given nickname and walks to the profile screen. It waits until the
     * homepage title shows the nickname, which shows the profile data has loaded, before tapping
     * edit.
     */
    private ATMyProfileActivity openProfile(String nickname) throws Exception {
        signedIn(nickname);
        main = MeScreens.main();
        mePage = MeScreens.mePage(main);
        mePage.getView().findViewById(R.id.homepage).performClick();
        home = MeScreens.open(main, HomepageActivity.class);
        homeRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        waitFor(() -> nickname.contentEquals(((TextView) home.findViewById(R.id.title_view)).getText()));
        home.findViewById(R.id.btn_edit_profile).performClick();
        ATMyProfileActivity profile = MeScreens.open(home, ATMyProfileActivity.class);
        profileRequest = shadowOf(home).getNextStartedActivityForResult().intent;
        return profile;
    }

    /** Opens the text editor from the row and sends what is typed; the editor, finished or not. */
    private ATAddFriendMessageActivity edit(ATMyProfileActivity profile, int row, String text) {
        profile.findViewById(row).performClick();
        ATAddFriendMessageActivity editor = MeScreens.open(profile, ATAddFriendMessageActivity.class);
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        ((EditText) editor.findViewById(R.id.ate_greet)).setText(text);
        editor.findViewById(R.id.tb_send).performClick();
        if (editor.isFinishing()) {
            // The editor's own result code and intent are delivered to the profile, as its
            // onActivityResult would receive them.
            shadowOf(profile).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            // the profile posts its update 200 ms later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return editor;
    }

    @Test
    public void nicknameSignatureGenderBirthdayAreSavedAndShown() throws Exception {
        ATMyProfileActivity profile = openProfile("旧名字");
        // The server-side account for ATMainActivity.sUserId. The app's updates land in its info
        // JSON, so the waits poll that object.
        Accounts.User me = server.accounts.user(ATMainActivity.sUserId);

        edit(profile, R.id.rl_nickname, "新名字");
        waitFor(() -> "新名字".equals(me.info.optString("nickname")));
        waitFor(() -> "新名字".contentEquals(((TextView) profile.findViewById(R.id.tv_nickname)).getText()));

        edit(profile, R.id.tv_signature, "签名");
        waitFor(() -> "签名".equals(me.info.optString("signature")));

        profile.findViewById(R.id.rl_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();
        // Choosing female is expected to store sex as 2 and show the female string in the gender
        // row.
        waitFor(() -> me.info.optInt("sex") == 2);
        waitFor(() -> profile.getString(R.string.female).contentEquals(((TextView) profile.findViewById(R.id.gender)).getText()));

        profile.findViewById(R.id.birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Completing the picker without changing anything is expected to save a date in 1998. The
        // stored birthday is in seconds, so it is multiplied by 1000 before setTimeInMillis.
        picker.findViewById(R.id.complete).performClick();
        waitFor(() -> me.info.optLong("birthday") != 0);
        java.util.Calendar birthday = java.util.Calendar.getInstance();
        birthday.setTimeInMillis(me.info.optLong("birthday") * 1000L);
        assertEquals(1998, birthday.get(java.util.Calendar.YEAR));

        // back on the homepage and the Me page
        profile.finish();
        // Returning RESULT_OK with the profile's result intent must update the homepage title.
        // Then home returns to main the same way, and the idle lets the Me page apply the new
        // name.
        shadowOf(home).receiveResult(profileRequest, Activity.RESULT_OK,
                shadowOf(profile).getResultIntent());
        assertEquals("新名字", ((TextView) home.findViewById(R.id.title_view)).getText().toString());
        home.finish();
        shadowOf(main).receiveResult(homeRequest, Activity.RESULT_OK,
                shadowOf(home).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView meName = mePage.getView().findViewById(R.id.ltv_name);
        assertEquals("新名字", meName.getText().toString());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        ATMyProfileActivity profile = openProfile("空名字");
        // The update count is read before editing, so the final check proves no /api/user/update
        // request went out. The 500 ms idle is longer than the profile's delayed post, so a late
        // request would have been counted.
        int updates = server.hits("/api/user/update");
        ATAddFriendMessageActivity editor = edit(profile, R.id.rl_nickname, "");
        assertFalse(editor.isFinishing());
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(updates, server.hits("/api/user/update"));
    }

    @Test
    public void aPickedAvatarIsUploadedAndSaved() throws Exception {
        ATMyProfileActivity profile = openProfile("头像");
        Accounts.User me = server.accounts.user(ATMainActivity.sUserId);
        // A real 50x50 JPEG is written to the cache dir so the upload has a readable file. The
        // avatar result hands its path over in the CAMEAR_PATH extra.
        java.io.File picked = new java.io.File(profile.getCacheDir(), "avatar.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(50, 50, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.rl_change_avatar).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", picked.getPath()));
        waitFor(() -> !me.info.optString("head_img").isEmpty());
        // After upload, head_img must point under the server's /qn/ path.
        assertTrue(me.info.optString("head_img").startsWith(server.url() + "/qn/"));
    }
}
