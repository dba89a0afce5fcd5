package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ConfirmDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;
import com.quaveren.ata.ui.scene.SceneSettingActivity;

import org.junit.After;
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
public class SceneSettingsTest {

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void theOwnerEditsTheBriefThenDeletesTheScene() throws Exception {
        BackendServer server = Scenes.backend();
        Accounts.User me = signedIn("Ivan");
        int id = Scenes.create(me, "旧名字");
        ATMainActivity main = Scenes.main();
        SceneHomepageActivity.start(main, String.valueOf(id), null);
        ActivityController<SceneHomepageActivity> home = Robolectric.buildActivity(SceneHomepageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TextView name = home.get().findViewById(R.id.tv_name);
        waitFor(() -> "旧名字".equals(name.getText().toString()));

        home.get().findViewById(R.id.btn_more).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        SceneSettingActivity settings = Robolectric.buildActivity(SceneSettingActivity.class, open).setup().get();
        settings.findViewById(R.id.ll_scene_summary).performClick();
        Intent editor = shadowOf(settings).getNextStartedActivity();
        assertEquals(5, editor.getIntExtra("min_length", 0));
        shadowOf(settings).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("input_content", "湖边看日落的好地方"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> shadowOf(settings).getResultCode() == Activity.RESULT_OK);
        assertEquals("湖边看日落的好地方", server.scenes.scene(id).profile.optString("brief"));

        settings.findViewById(R.id.btn_del_scene).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm).performClick();
        waitFor(settings::isFinishing);
        assertNull(server.scenes.scene(id));
        shadowOf(home.get()).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(home.get().isFinishing());
    }
}
