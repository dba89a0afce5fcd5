/*
 * Tests the sticker and tool shop against the in-process backend. A bundle downloaded from its
 * detail page is unpacked into a folder named by its id, and removing a tool from the user's list
 * deletes that folder and resets its shop button. Each test gets a fresh server in setUp and seeds
 * bundles into its tools store. A test either downloads through the UI or posts the download
 * straight to the API. The helpers switch the shop between its two lists by touch, find a row by
 * title, and read a TextView's text.
 */
package com.quaveren.ata.stickers;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.noRequestInFlight;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static com.quaveren.ata.stickers.StickerShopTest.button;
import static com.quaveren.ata.stickers.StickerShopTest.name;
import static com.quaveren.ata.stickers.StickerSupport.openShop;
import static com.quaveren.ata.stickers.StickerSupport.post;
import static com.quaveren.ata.stickers.StickerSupport.row;
import static com.quaveren.ata.stickers.StickerSupport.shopPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.login.ATStickersDetailsActivity;
import com.quaveren.ata.ui.login.ATStickersShopActivity;
import com.quaveren.ata.utils.FileManager;
import com.quaveren.ata.widget.ATToggleBtn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import backend.Accounts;
import backend.BackendServer;
import backend.Tools;

@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {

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
    public void bundleDetailAndDownloadUnpacksIntoTheToolsFolder() {
        Accounts.User user = signedIn("collector");
        // Arguments two to four come back on the detail page as title, profile and source, and the
        // two after them match the two grid cells the test waits for.
        Tools.Bundle bundle = server.tools.add(2, "星星装饰", "闪闪发光", "小美", "星星", "月亮");
        ATStickersShopActivity shop = openShop(server);
        ((android.support.v4.view.ViewPager) shop.findViewById(R.id.swipe_target)).setCurrentItem(1);
        waitFor(() -> shopPage(shop).getAdapter().getItemCount() > 0);
        RecyclerView page = shopPage(shop);
        assertEquals("星星装饰", name(row(page, 0)));
        row(page, 0).findViewById(R.id.rl_parent).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ATStickersDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The count is taken before the activity is built, so the wait passes only once this
        // detail page has made a new request.
        int asked = server.hits("/api/tools/detail");
        ATStickersDetailsActivity details = Robolectric.buildActivity(ATStickersDetailsActivity.class, next).setup().get();
        waitFor(() -> server.hits("/api/tools/detail") > asked
                && ((RecyclerView) details.findViewById(R.id.rv_sticker_grid)).getAdapter().getItemCount() == 2);
        assertEquals("星星装饰", text(details, R.id.title));
        assertEquals("小美", text(details, R.id.tv_sticker_source));
        assertEquals("闪闪发光", text(details, R.id.tv_sticker_profile));
        assertEquals("下载", text(details, R.id.cpb_progress));

        details.findViewById(R.id.cpb_progress).performClick();
        // The path is built by string concatenation, so getStickerDir must end with a separator
        // for the result to name a folder inside that directory.
        File folder = new File(FileManager.getStickerDir() + bundle.id);
        // Also waiting for no request in flight means the button label and the server's download
        // record are final when read below.
        waitFor(() -> new File(folder, "description.json").isFile() && noRequestInFlight());
        assertEquals("已下载", text(details, R.id.cpb_progress));
        assertEquals(Collections.singletonList(bundle.id), server.tools.downloaded(user.id));
        assertTrue(new File(folder, "item2.png").isFile());
        // The archive, saved beside the folder as the id plus ".zip", is expected to be gone once
        // its files are unpacked into the folder.
        assertFalse(new File(FileManager.getStickerDir() + bundle.id + ".zip").exists());

        // the shop's own list of mine has the bundle at once
        toggle(shop, false);
        RecyclerView mine = shopPage(shop);
        // This list is read with no wait, so the bundle must already be in the user's list when
        // toggle returns.
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("星星装饰", name(row(mine, 0)));
    }

    @Test
    public void removingAToolFromMyListDeletesItsFolder() throws Exception {
        Accounts.User user = signedIn("tidy");
        Tools.Bundle bundle = server.tools.add(0, "问候语", "早安", "ATA", "早安");
        // The download is recorded through the API, and the folder is made by hand with a
        // description.json, so the removal has both a server entry and files to delete; mkdirs
        // returning true also proves the folder did not exist before.
        post(server, user, "/api/tools/download", new JSONObject().put("type", "0").put("tool_id", bundle.id));
        File folder = new File(FileManager.getSnippetDir() + bundle.id);
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "description.json").createNewFile());

        ATStickersShopActivity shop = openShop(server);
        waitFor(() -> server.hits("/api/tools/user_list") > 0 && shopPage(shop).getAdapter().getItemCount() > 0);
        toggle(shop, false);
        RecyclerView mine = shopPage(shop);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("问候语", name(row(mine, 0)));

        // The count is taken before the tap, so the wait below needs a new del request made by
        // this tap.
        int removes = server.hits("/api/tools/del");
        row(mine, 0).findViewById(R.id.cpb_progress).performClick();
        // the removal's answer and the lists' reload it starts are applied
        waitFor(() -> server.hits("/api/tools/del") > removes && noRequestInFlight()
                && shopPage(shop).getAdapter().getItemCount() == 0);
        assertTrue(server.tools.downloaded(user.id).isEmpty());
        assertFalse(folder.exists());
        assertEquals(0, shopPage(shop).getAdapter().getItemCount());
        toggle(shop, true);
        // The button shows the same label the detail page shows before a download.
        assertEquals("下载", button(row(shopPage(shop), 0)));
    }

    @Test
    public void aToolRemovedFromMyListCanBeDownloadedAgainWhileAnotherStaysDownloaded() throws Exception {
        Accounts.User user = signedIn("tidy too");
        Tools.Bundle kept = server.tools.add(0, "晚安", "晚安", "ATA", "晚安");
        Tools.Bundle removed = server.tools.add(0, "早安问候", "早安", "ATA", "早安");
        post(server, user, "/api/tools/download", new JSONObject().put("type", "0").put("tool_id", kept.id));
        post(server, user, "/api/tools/download", new JSONObject().put("type", "0").put("tool_id", removed.id));
        ATStickersShopActivity shop = openShop(server);
        waitFor(() -> server.hits("/api/tools/user_list") > 0 && shopPage(shop).getAdapter().getItemCount() > 1);
        // Rows are looked up by title, so these checks do not depend on list order.
        assertEquals("已下载", button(named(shopPage(shop), "早安问候")));

        toggle(shop, false);
        int removes = server.hits("/api/tools/del");
        named(shopPage(shop), "早安问候").findViewById(R.id.cpb_progress).performClick();
        waitFor(() -> server.hits("/api/tools/del") > removes && noRequestInFlight()
                && shopPage(shop).getAdapter().getItemCount() == 1);
        toggle(shop, true);
        assertEquals("下载", button(named(shopPage(shop), "早安问候")));
        assertEquals("已下载", button(named(shopPage(shop), "晚安")));
    }

    /**
     * Scans every row and returns the first whose title equals name; the AssertionError names the
     * title that was missing.
     */
    private static View named(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(name(row(list, i)))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A tap on the toggle's left (shop) or right (mine) half. */
    static void toggle(ATStickersShopActivity shop, boolean left) {
        ATToggleBtn toggle = shop.findViewById(R.id.at_toggle_btn);
        // Both touch points come from the width, so a toggle that has not been laid out (width 0)
        // would take both taps at x 0; this assert catches that early.
        assertTrue(toggle.getWidth() > 0);
        // For a toggle 400 px wide, the tap lands at x 100 for the left half or x 300 for the
        // right, the middle of each half.
        float x = left ? toggle.getWidth() / 4f : toggle.getWidth() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share one time and one point (y 5), which makes a tap with no movement;
        // StickerSupport.idle then runs before the caller reads anything.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        StickerSupport.idle();
    }

    /**
     * This is also used on cpb_progress, so that view must be a TextView or a subclass of it, or
     * the cast throws ClassCastException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
