/*
 * A Robolectric test of the system notice list. Creating a scene must produce exactly one notice.
 * The test opens the notice list through JumpHelper, and tapping that notice must open the new
 * scene's announcements.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.ui.scene.ATSysNotifyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SysNotifyTest {

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void theSceneCreatedNoticeOpensItsAnnouncements() throws Exception {
        AppTestSupport.backend();
        Accounts.User me = signedIn("Gina");
        // Creating this scene is the only thing in the test that can produce the single notice
        // expected below.
        int scene = Scenes.create(me, "星空营地");
        ATMainActivity main = Scenes.main();
        // A jump with page "go_sys_notify" starts ATSysNotifyActivity, which is then built from
        // the recorded intent.
        JumpHelper.handleJump(main, new JSONObject().put("page", "go_sys_notify"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ATSysNotifyActivity page = Robolectric.buildActivity(ATSysNotifyActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_sys_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_parent).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ATSceneAnnounceActivity.class.getName(), next.getComponent().getClassName());
        // Here the scene id is read with the literal key "id_only", not the
        // ATSceneAnnounceActivity.ID_ONLY constant that SceneMessagesTest uses.
        assertEquals(String.valueOf(scene), next.getStringExtra("id_only"));
    }
}
