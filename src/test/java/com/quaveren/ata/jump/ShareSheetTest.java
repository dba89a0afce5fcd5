package com.quaveren.ata.jump;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ShareDialog;
import com.quaveren.ata.ui.fragment.ATMeFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.SelectFriendActivity;
import com.quaveren.ata.utils.MeSettingItemHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    private BackendServer server;
    private Accounts.User user;

    @Before
    public void setUp() {
        user = signedIn("小林");
        server = com.quaveren.ata.AppTestSupport.backend();
    }

    /** The share item of the "me" page in the running main screen. */
    private ShareDialog appShare(ATMainActivity main) {
        Fragment mainFragment = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        ATMeFragment me = (ATMeFragment) mainFragment.getChildFragmentManager().findFragmentByTag("main_user");
        me.onItemClick(MeSettingItemHelper.ItemType.SHARE);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void appShareCopiesTheLinkTheServerGives() throws Exception {
        ATMainActivity main = Robolectric.buildActivity(ATMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        appShare(main).findViewById(R.id.share_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        JSONObject shared = server.shares.of(user.id).get(0);
        assertEquals("app_share", shared.getString("act"));
        assertEquals(shared.getString("share_url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shared.getString("share_url").endsWith("/s/app?from=" + user.id));
    }

    @Test
    public void sceneShareToAFriendOpensTheFriendPickerWithTheCard() throws Exception {
        Activity scene = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareDialog(scene, "scene_share", "31").show();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_friend_rl).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> shadowOf(scene).peekNextStartedActivity() != null);
        Intent pick = shadowOf(scene).getNextStartedActivity();
        assertEquals(SelectFriendActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(SelectFriendActivity.PREVIOUS_TYPE_SHARE, pick.getIntExtra(SelectFriendActivity.PREVIOUS_TYPE, 0));
        JSONObject card = new JSONObject(pick.getStringExtra(SelectFriendActivity.PREVIOUS_SHARE_URL));
        assertEquals("小林分享了一个场景", card.getString("title"));
        assertEquals("go_scene", card.getJSONObject("jump").getString("page"));
        assertEquals("31", card.getJSONObject("jump").getString("scene_id"));
        assertEquals("31", server.shares.of(user.id).get(0).getJSONObject("udmsg").getJSONObject("jump").getString("scene_id"));
    }

    @Test
    public void weChatAndQqShareGoNowhereWithoutTheirApps() {
        Activity scene = Robolectric.buildActivity(Activity.class).setup().get();
        int asked = server.hits("/api/share");
        int thumbs = server.hits("/s/icon.png");
        new ShareDialog(scene, "scene_share", "31").show();
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_wx_friend).performClick();
        new ShareDialog(scene, "scene_share", "31").show();
        ((ShareDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_qq_friend).performClick();
        waitFor(() -> server.hits("/api/share") == asked + 2 && server.hits("/s/icon.png") == thumbs + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(scene).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.tencent.mm".equals(i.getPackage())));
    }
}
