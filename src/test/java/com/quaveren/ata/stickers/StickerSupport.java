/*
 * Helpers that open the sticker shop the way a user does (main screen, Me tab, sticker row) and
 * read the shown page and rows of its lists. Every activity built here is recorded in a static
 * list so closeAll can destroy all of them after a test. Robolectric's main looper runs only when
 * idled, so the view helpers idle it and force a fixed 480 by 4000 layout before reading. This
 * makes the RecyclerViews bind the holders that findViewHolderForAdapterPosition returns. post
 * sends a JSON call as a signed-in user and asserts errno 0.
 */
package com.quaveren.ata.stickers;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.fragment.ATMeFragment;
import com.quaveren.ata.ui.login.ATStickersShopActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.utils.MeSettingItemHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import backend.Accounts;
import backend.BackendServer;

/** Opens the sticker shop as the user does, and reads its lists. */
final class StickerSupport {

    private static final String PROFILE = "/api/user/profile";

    private StickerSupport() {
    }

    /**
     * Static, so it holds controllers across tests until closeAll clears it.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened =
            new java.util.ArrayList<>();

    /** The main screen once the signed-in user's profile has come. */
    static ATMainActivity mainScreen(BackendServer server) {
        // The count is taken before setup, so the wait only passes on the profile request of this
        // main screen.
        int asked = server.hits(PROFILE);
        org.robolectric.android.controller.ActivityController<ATMainActivity> controller =
                Robolectric.buildActivity(ATMainActivity.class).setup();
        opened.add(controller);
        waitFor(() -> server.hits(PROFILE) > asked);
        return controller.get();
    }

    /** Closes the screens a test opened (the process's event bus outlives a test). */
    static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            // Pause, stop, then destroy, the lifecycle order an activity leaves in.
            controller.pause().stop().destroy();
        }
        opened.clear();
        // Cleared so the next test's main screen does not find this test's scene in the static
        // field.
        ATMainActivity.currentScene = null;
    }

    /** The main screen, then the Me tab and its sticker row: the shop it opens. */
    static ATStickersShopActivity openShop(BackendServer server) {
        ATMainActivity main = mainScreen(server);
        main.findViewById(R.id.tab_user).performClick();
        // Idle lets the tab's fragment transaction run, so the fragment search below can find
        // ATMeFragment.
        idle();
        ATMeFragment me = fragment(main, ATMeFragment.class);
        RecyclerView list = me.getView().findViewById(R.id.list_setting);
        // Rows have holders only once laid out; a row past the 4000-pixel height would have none
        // and give a NullPointerException.
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Compares the tag by identity with the enum constant; if no row matches, nothing is
            // clicked and the intent below is null.
            if (row.getTag() == MeSettingItemHelper.ItemType.STICKER) {
                row.performClick();
                break;
            }
        }
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
        // not return it again.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ATStickersShopActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ATStickersShopActivity> shop =
                Robolectric.buildActivity(ATStickersShopActivity.class, next).setup();
        opened.add(shop);
        return shop.get();
    }

    /**
     * Searches the top-level fragments and one level of their children only, so deeper fragments
     * are not found and null is returned.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** The list the shop's pager shows at its current page. */
    static RecyclerView shopPage(Activity shop) {
        android.support.v4.view.ViewPager pager = shop.findViewById(R.id.swipe_target);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            android.support.v4.view.ViewPager.LayoutParams lp =
                    (android.support.v4.view.ViewPager.LayoutParams) child.getLayoutParams();
            // The shown page is the non-decor child whose left edge equals the pager's scroll:
            // with pages W wide, page 1 sits at left W and is shown when scrollX is W. Each page
            // is assumed to be a RecyclerView.
            if (!lp.isDecor && child.getLeft() - pager.getScrollX() == 0) {
                RecyclerView list = (RecyclerView) child;
                layout(list);
                return list;
            }
        }
        throw new AssertionError("no page shown");
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = null;
        // Up to three rounds of scroll and layout; if the holder is still null, reading itemView
        // throws NullPointerException.
        for (int i = 0; i < 3 && holder == null; i++) {
            list.scrollToPosition(position);
            layout(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    static void layout(View view) {
        idle();
        // Exact specs fix the size at 480 by 4000 whatever the parent offers; idling before and
        // after applies pending adapter changes and then the work the layout posts.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        idle();
    }

    static void idle() {
        // Runs every task due now on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call to the backend as the user's app makes it (token and uin). */
    static void post(BackendServer server, Accounts.User user, String path, JSONObject params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Adds the session fields to the caller's own object, the token and uin that
        // Accounts.current matches against a user.
        params.put("token", user.token).put("uin", String.valueOf(user.id));
        try (OutputStream out = c.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status; on errno other than 0 the
        // whole answer becomes the failure message.
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(answer.toString(), 0, answer.getInt("errno"));
    }

    static ViewGroup root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
