/*
 * Robolectric tests for the owner's scene settings screen: editing the brief, deleting the scene,
 * a deletion the server refuses, renaming within length limits, and uploading a new avatar. Every
 * test reaches the settings through the settings() helper, which goes from the main screen to the
 * scene homepage to settings. That helper stores the homepage controller and the intent that
 * opened settings in fields. A test can then hand the settings screen's result back to the
 * homepage, as the delete test does. A fresh backend handle is fetched before each test, and
 * InMemoryNim is cleared after each one.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.classification.ATAddFriendMessageActivity;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.dialog.SelectPhotoDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.ui.scene.SceneSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SceneSettingsTest {

    private BackendServer server;
    /**
     * The homepage controller and the intent that opened settings are assigned by settings(). They
     * are only valid after that call.
     */
    private ActivityController<SceneHomepageActivity> home;
    private Intent open;

    @Before
    public void setUp() {
        server = AppTestSupport.backend();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    /** The settings of the owner's scene, opened from its homepage. */
    private SceneSettingActivity settings(int id, String title) {
        ATMainActivity main = Scenes.main();
        SceneHomepageActivity.start(main, String.valueOf(id), null);
        home = Robolectric.buildActivity(SceneHomepageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TextView name = home.get().findViewById(R.id.tv_name);
        // The test waits for the title so the homepage has its scene data before btn_more is
        // pressed. For the owner, btn_more starts settings directly; in WebPageTest a non-owner
        // gets a dialog instead.
        waitFor(() -> title.equals(name.getText().toString()));
        home.get().findViewById(R.id.btn_more).performClick();
        // This intent is kept so that receiveResult can later deliver the settings screen's result
        // to the homepage as its answer to this very request.
        open = shadowOf(home.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SceneSettingActivity.class, open).setup().get();
    }

    @Test
    public void theOwnerEditsTheBriefThenDeletesTheScene() throws Exception {
        int id = Scenes.create(signedIn("Ivan"), "旧名字");
        SceneSettingActivity settings = settings(id, "旧名字");
        settings.findViewById(R.id.ll_scene_summary).performClick();
        Intent editor = shadowOf(settings).getNextStartedActivity();
        // The brief editor is opened with a minimum length of 5.
        assertEquals(5, editor.getIntExtra("min_length", 0));
        // The editor's answer is simulated: RESULT_OK with the new text under "input_content".
        shadowOf(settings).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("input_content", "湖边看日落的好地方"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The settings screen sets RESULT_OK only after it has handled the edit, so the backend
        // check below runs after the update.
        waitFor(() -> shadowOf(settings).getResultCode() == Activity.RESULT_OK);
        assertEquals("湖边看日落的好地方", server.scenes.scene(id).profile.optString("brief"));

        settings.findViewById(R.id.btn_del_scene).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm).performClick();
        // The settings screen finishes only after the delete succeeds, and the next line checks
        // that the server no longer has the scene.
        waitFor(settings::isFinishing);
        assertNull(server.scenes.scene(id));
        // The settings screen's result code and intent are forwarded to the homepage, which must
        // then finish too because its scene is gone.
        shadowOf(home.get()).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void aDeletionTheServerRefusesKeepsTheSceneAndItsSettings() throws Exception {
        Accounts.User me = signedIn("Lena");
        int id = Scenes.create(me, "留下来");
        SceneSettingActivity settings = settings(id, "留下来");
        // the scene was handed to another user meanwhile, so the server refuses this owner's deletion
        server.scenes.scene(id).profile.put("user_id", me.id + 1000);
        settings.findViewById(R.id.btn_del_scene).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm).performClick();
        // A refused deletion has no finishing to wait for, so the test waits until no request is
        // in flight before it asserts.
        waitFor(AppTestSupport::noRequestInFlight);
        assertFalse(settings.isFinishing());
        // The result stays RESULT_CANCELED, which is an Activity's default when setResult is never
        // called. This shows the screen reported no change.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertNotNull(server.scenes.scene(id));
    }

    @Test
    public void aSceneOffTheMapIsRenamedWithinTwoToTwentyCharacters() throws Exception {
        Accounts.User me = signedIn("Jule");
        // This scene is added directly into the backend's state, not through the create API the
        // other tests use.
        int id = server.scenes.add(me.id, "小分队", 2, 0, 0).id;
        SceneSettingActivity settings = settings(id, "小分队");
        settings.findViewById(R.id.ll_scene_name).performClick();
        Intent editor = shadowOf(settings).getNextStartedActivity();
        // The editor is built from the real intent so that its own length checks run.
        ATAddFriendMessageActivity input = Robolectric.buildActivity(ATAddFriendMessageActivity.class, editor).setup().get();
        TextView text = input.findViewById(R.id.ate_greet);
        // A single character is below the minimum of 2: send shows the toast and the editor stays
        // open.
        text.setText("队");
        input.findViewById(R.id.tb_send).performClick();
        assertEquals("输入内容不能少于2个字", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        text.setText("夜跑小分队每周三晚上八点在西湖边集合出发");
        // A 20-character text, the top of the allowed range, is held in full by the field.
        assertEquals(20, text.getText().length());

        text.setText("夜跑小分队");
        input.findViewById(R.id.tb_send).performClick();
        // The editor's own result code and data are passed back to the settings screen.
        shadowOf(settings).receiveResult(editor, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView name = settings.findViewById(R.id.tv_scene_name);
        waitFor(() -> "夜跑小分队".equals(name.getText().toString()));
        // The new name must appear both on the settings screen and in the backend profile's
        // "title".
        assertEquals("夜跑小分队", server.scenes.scene(id).profile.optString("title"));
    }

    @Test
    public void aNewAvatarIsPickedUploadedAndSaved() throws Exception {
        Accounts.User me = signedIn("Karl");
        int id = Scenes.create(me, "头像场景");
        SceneSettingActivity settings = settings(id, "头像场景");
        File picked = new File(settings.getCacheDir(), "scene.jpg");
        // A real 50×50 JPEG is written into the cache directory so the upload has a file to read.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The token counter is read first, so the check at the end counts exactly one new token
        // request whatever earlier code did.
        int tokens = server.hits("/api/qiniu/token");
        settings.findViewById(R.id.ll_scene_avatar).performClick();
        ((SelectPhotoDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_from_album).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The album pick is answered with the JPEG's path under the "CAMEAR_PATH" extra.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", picked.getPath()));
        // The upload is done once the profile's icon_url points under the backend's own "/qn/"
        // path.
        waitFor(() -> server.scenes.scene(id).profile.optString("icon_url").startsWith(server.url() + "/qn/"));
        assertEquals(tokens + 1, server.hits("/api/qiniu/token"));
    }
}
