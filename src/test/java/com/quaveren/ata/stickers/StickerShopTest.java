/*
 * A Robolectric test of the shop's paged lists: it seeds twelve type 0 bundles and one type 2
 * bundle, and marks the first of them as downloaded. It checks that the first page holds 10 rows
 * newest first, that load-more appends the last two with the right download labels, that a refresh
 * goes back to 10, and that the second pager page lists the type 2 bundle. name and button read a
 * row's text and are shared with StickerDownloadTest.
 */
package com.quaveren.ata.stickers;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static com.quaveren.ata.stickers.StickerSupport.openShop;
import static com.quaveren.ata.stickers.StickerSupport.post;
import static com.quaveren.ata.stickers.StickerSupport.row;
import static com.quaveren.ata.stickers.StickerSupport.shopPage;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.login.ATStickersShopActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.BackendServer;
import backend.Tools;

@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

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
    public void browseTheShopPagesAndTabs() throws Exception {
        Accounts.User user = signedIn("shopper");
        Tools.Bundle first = null;
        for (int i = 1; i <= 12; i++) {
            Tools.Bundle b = server.tools.add(0, "文字" + i, "简介" + i, "ATA", "字");
            // Keeps only the first bundle added, 文字1, which is the one marked downloaded below.
            first = first == null ? b : first;
        }
        server.tools.add(2, "兔子装饰", "可爱", "ATA", "兔子", "耳朵");
        post(server, user, "/api/tools/download", new JSONObject().put("type", "0").put("tool_id", first.id));
        // Counted before the shop opens, so the wait only passes on list calls this shop makes.
        int lists = server.hits("/api/tools/list");

        ATStickersShopActivity shop = openShop(server);
        waitFor(() -> server.hits("/api/tools/list") >= lists + 2);
        // Ten rows newest first means row 0 is 文字12 and row 9 is 文字3.
        waitFor(() -> shopPage(shop).getAdapter().getItemCount() == 10);
        RecyclerView page = shopPage(shop);
        assertEquals("文字12", name(row(page, 0)));
        assertEquals("下载", button(row(page, 9)));

        SwipeToLoadLayout stl = shop.findViewById(R.id.stl_layout);
        // Starting load-more fetches the next page, which holds the two oldest bundles, 文字2 then
        // 文字1, as rows 10 and 11.
        stl.setLoadingMore(true);
        waitFor(() -> shopPage(shop).getAdapter().getItemCount() > 10);
        page = shopPage(shop);
        assertEquals("文字2", name(row(page, 10)));
        assertEquals("文字1", name(row(page, 11)));
        // 文字1 was marked downloaded by the POST above, so only its button reads 已下载.
        assertEquals("已下载", button(row(page, 11)));
        assertEquals("下载", button(row(page, 10)));

        // A refresh reloads only the first page, so the count must fall back from 12 to 10.
        stl.setRefreshing(true);
        waitFor(() -> !stl.isRefreshing());
        waitFor(() -> shopPage(shop).getAdapter().getItemCount() == 10);

        ((android.support.v4.view.ViewPager) shop.findViewById(R.id.swipe_target)).setCurrentItem(1);
        waitFor(() -> shopPage(shop).getAdapter().getItemCount() > 0);
        assertEquals("兔子装饰", name(row(shopPage(shop), 0)));
    }

    static String name(android.view.View row) {
        return ((TextView) row.findViewById(R.id.sticker_name)).getText().toString();
    }

    static String button(android.view.View row) {
        return ((TextView) row.findViewById(R.id.cpb_progress)).getText().toString();
    }
}
