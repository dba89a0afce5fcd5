/*
 * A Robolectric test of the complaint web page opened from a scene homepage. A non-owner opens the
 * homepage's more dialog and picks complaint. The test checks that the loaded URL carries the
 * report type, the scene id and the viewer's uin. It then drives the page's WebViewClient by hand:
 * an app link must become an ACTION_VIEW intent, and the feedback-close URL must finish the page.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.constants.ATConstants;
import com.quaveren.ata.ui.dialog.SceneDetailMoreDialog;
import com.quaveren.ata.ui.scene.ATAnnounceActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SceneHomepageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void theComplaintPageFollowsAppLinksAndClosesOnFeedbackClose() throws Exception {
        AppTestSupport.backend();
        Accounts.User owner = signedIn("Jana");
        int id = Scenes.create(owner, "投诉测试");
        // The complaint is made as a second account that does not own the scene, so the URL must
        // carry this account's uin.
        Accounts.User me = signedIn("Kurt");
        ATMainActivity main = Scenes.main();
        SceneHomepageActivity.start(main, String.valueOf(id), null);
        SceneHomepageActivity home = Robolectric.buildActivity(SceneHomepageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView name = home.findViewById(R.id.tv_name);
        waitFor(() -> "投诉测试".equals(name.getText().toString()));
        // For a non-owner, btn_more opens SceneDetailMoreDialog, and the complaint entry in that
        // dialog starts the web page.
        home.findViewById(R.id.btn_more).performClick();
        ((SceneDetailMoreDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_complaints_scene).performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        ATAnnounceActivity page = Robolectric.buildActivity(ATAnnounceActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the assert message so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(ATConstants.USER_REPORT + "?type=1&scene_id=" + id));
        assertTrue(url, url.contains("uin=" + me.id));

        // shouldOverrideUrlLoading is called directly on the client the page installed, so no real
        // navigation takes place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ata://scene?id=" + id);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The app link is handed on unchanged as the data of an ACTION_VIEW intent.
        assertEquals("ata://scene?id=" + id, view.getDataString());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ATConstants.USER_FEEDBACK_CLOSE);
        // The close URL makes the page finish itself without starting anything.
        assertTrue(page.isFinishing());
    }
}
