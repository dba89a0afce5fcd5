/*
 * An end-to-end Robolectric test of the chat input panel's sticker tabs. Two tool bundles are
 * added to the backend. A scene event brings up the scene fragment with its emoji panel, and the
 * panel's settings button opens the sticker shop. The test downloads one bundle from each of the
 * shop's first two pages, returns to the panel, and checks that each tab's grid lists the
 * downloaded items in order. The brush and emoji pages read only what the app unpacked from its
 * own bundle.
 */
package com.quaveren.ata.stickers;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static com.quaveren.ata.stickers.StickerShopTest.button;
import static com.quaveren.ata.stickers.StickerSupport.row;
import static com.quaveren.ata.stickers.StickerSupport.shopPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.quaveren.ata.R;
import com.quaveren.ata.event.EventScene;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.StickerConfig;
import com.quaveren.ata.ui.fragment.ATNewScenarioFragment;
import com.quaveren.ata.ui.login.ATStickersShopActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.widget.EmojiLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Accounts;
import backend.BackendServer;
import backend.Tools;

@RunWith(RobolectricTestRunner.class)
public class InputPanelStickersTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    @After
    public void tearDown() {
        StickerSupport.closeAll();
        com.netease.nimlib.InMemoryNim.reset();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device: the panel decodes the bundles' thumbnails from files
    public void bundlesDownloadedFromThePanelsShopShowInThePanel() throws Exception {
        Accounts.User user = signedIn("painter");
        // This bundle has three items and the decoration has two, which gives the grid sizes 3 and
        // 2 asserted later.
        Tools.Bundle bundle = server.tools.add(0, "节日快乐", "祝福", "ATA", "新年", "生日", "圣诞");
        Tools.Bundle decoration = server.tools.add(2, "猫咪装饰", "萌", "ATA", "猫", "爪");
        ATMainActivity main = StickerSupport.mainScreen(server);
        // The scene is built with Gson from JSON that makes the signed-in user both the owner and
        // a joined member.
        ProfileBean scene = new Gson().fromJson(new JSONObject().put("Id", 7001).put("title", "画室").put("cate", 0)
                .put("user_id", user.id).put("team_id", "9001").put("team", new JSONObject().put("tid", "9001").put("owner", user.id))
                .put("user_status", new JSONObject().put("joined", 1).put("liked", 0))
                .put("geo_name", "画室").put("geo_coordinate", new org.json.JSONArray().put(116.4).put(39.9)).toString(), ProfileBean.class);
        // Posting an EventScene is what brings up ATNewScenarioFragment on the main screen.
        EventBus.getDefault().post(new EventScene(scene, false));
        StickerSupport.idle();
        ATNewScenarioFragment fragment = StickerSupport.fragment(main, ATNewScenarioFragment.class);
        assertNotNull(fragment);
        EmojiLayout panel = fragment.getView().findViewById(R.id.emoji_layout);

        panel.findViewById(R.id.btn_setting).performClick();
        // The shop is started for a result, and the test later answers that request itself.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ATStickersShopActivity.class.getName(), next.getComponent().getClassName());
        ATStickersShopActivity shop = Robolectric.buildActivity(ATStickersShopActivity.class, next).setup().get();
        waitFor(() -> shopPage(shop).getAdapter().getItemCount() > 0);
        View first = row(shopPage(shop), 0);
        assertEquals("节日快乐", StickerShopTest.name(first));
        // Clicking the progress button starts the download. The first bundle is finished once its
        // description.json exists under the snippet directory.
        first.findViewById(R.id.cpb_progress).performClick();
        File description = new File(com.quaveren.ata.utils.FileManager.getSnippetDir() + bundle.id, "description.json");
        waitFor(() -> description.isFile());
        assertEquals("已下载", button(row(shopPage(shop), 0)));
        ((android.support.v4.view.ViewPager) shop.findViewById(R.id.swipe_target)).setCurrentItem(1);
        waitFor(() -> shopPage(shop).getAdapter().getItemCount() > 0);
        row(shopPage(shop), 0).findViewById(R.id.cpb_progress).performClick();
        File decorationDescription = new File(com.quaveren.ata.utils.FileManager.getStickerDir() + decoration.id, "description.json");
        waitFor(() -> decorationDescription.isFile());
        shop.finish();
        // The result is answered with RESULT_CANCELED and no data, and the panel must still show
        // both downloads after it.
        shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
        StickerSupport.idle();

        LinearLayout thumbs = panel.findViewById(R.id.ll_container);
        // Only one thumbnail sits in the container after the two downloads.
        assertEquals(1, thumbs.getChildCount());
        GridView grid = panel.findViewById(R.id.gv_tools);
        assertEquals(3, grid.getAdapter().getCount());
        StickerConfig.ItemsBean item = (StickerConfig.ItemsBean) grid.getAdapter().getItem(2);
        // Index 2 holds the id ending "_3", so items are listed in order with suffixes counting
        // from 1. The decoration's index 1 likewise holds "_2".
        assertEquals(bundle.id + "_3", item.getItem_id());
        // The thumb path must point at a real file, since the panel decodes thumbnails from disk.
        assertTrue(new File(item.getThumb()).isFile());

        ((android.widget.RadioButton) panel.findViewById(R.id.rb_sticker)).performClick();
        StickerSupport.idle();
        assertEquals(1, thumbs.getChildCount());
        grid = panel.findViewById(R.id.gv_tools);
        // The sticker tab lists only the decoration's two items.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(decoration.id + "_2", ((StickerConfig.ItemsBean) grid.getAdapter().getItem(1)).getItem_id());

        // the brush page reads the brush catalogue the app unpacked from its own bundle
        ((android.widget.RadioButton) panel.findViewById(R.id.rb_brush)).performClick();
        StickerSupport.idle();
        android.support.v7.widget.RecyclerView textures = panel.findViewById(R.id.list_texture);
        // The brush page shows one texture, coming from the catalogue the app unpacked.
        assertEquals(1, textures.getAdapter().getItemCount());
        // and the emoji grid its pictures from the same unpacked bundle
        assertTrue(new File(com.quaveren.ata.ui.dialog.inputDialog.CustomEmojiManager.getInstance().getEntries().get(0).file).isFile());
    }
}
