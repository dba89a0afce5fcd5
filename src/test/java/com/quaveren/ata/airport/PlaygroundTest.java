/*
 * Robolectric tests for the playground scene, each opening the main activity on that scene with a
 * fresh signed-in user and an in-process backend. Engine behaviour is simulated by engine(), which
 * feeds named JSON events to the callback manager held by the shared ATAJNIInterface, as native
 * code would. The tests check card counts, the card throw and its send, short-text refusal, card
 * threads and replies, daily likes, the popularity label and the nearby list. Each started
 * activity is rebuilt by hand from its recorded intent, and lists are laid out through row()
 * before their rows are read.
 */
package com.quaveren.ata.airport;

import static com.quaveren.ata.AppTestSupport.backend;
import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.dialog.ReplyCardDialog;
import com.quaveren.ata.ui.dialog.SendCardDialog;
import com.quaveren.ata.ui.playground.CardDetailActivity;
import com.quaveren.ata.ui.playground.CardListActivity;
import com.quaveren.ata.ui.playground.PlaygroundFragment;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.user.HomepageActivity;
import com.quaveren.ata_native.ATAJNIInterface;
import com.quaveren.ata_native.callback.CallbackManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {

    private BackendServer server;
    private Accounts.User me;
    private ATMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        me = signedIn("Mia");
        AirportSupport.freshProcess();
    }

    private View playground() {
        // Opens main on the playground scene and stores it in main, which later steps use to find
        // fragments and started intents. The value returned is the fragment's root view.
        main = AirportSupport.openPage(server, ATMainActivity.PLAYGROUND_SCENE);
        return AirportSupport.fragment(main, PlaygroundFragment.class).getView();
    }

    /** The engine calling back the callback manager it was handed. */
    private static void engine(String name, String content) throws Exception {
        // Reads the private mCallbackManager from the shared instance by reflection and hands it
        // the event name and content as bytes in the platform default charset. Idling the main
        // looper afterwards runs whatever the handlers posted, so callers can assert straight
        // after.
        Field field = ATAJNIInterface.class.getDeclaredField("mCallbackManager");
        field.setAccessible(true);
        ((CallbackManager) field.get(ATAJNIInterface.shared())).notifyEventNeedHandle(name.getBytes(), content.getBytes());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog writeCard(View page, String text) {
        page.findViewById(R.id.ll_send_card).performClick();
        // The SendCardDialog fragment is added only once pending main-thread work runs, so the
        // idle must come before the lookup. The dialog is returned so a caller can check whether
        // confirm closed it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = AirportSupport.fragment(main, SendCardDialog.class).getDialog();
        ((TextView) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void throwingACardAtAUserSendsItAndCountsShow() throws Exception {
        Accounts.User bob = server.accounts.create("13900000201", "password1", "Bob");
        server.planes.card(bob, me.id, "你好，认识一下");
        View page = playground();
        TextView cards = page.findViewById(R.id.tv_card);
        // The counts come from the backend after the page opens, and empty text is the
        // not-yet-loaded state. The card seeded from bob gives 1 and the absence of likes gives 0.
        waitFor(() -> cards.getText().length() > 0);
        assertEquals("1", cards.getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_like)).getText().toString());

        // Spaces are typed on both sides so the stored content can show that they are trimmed
        // before sending.
        writeCard(page, "  交个朋友吧  ");
        // These events play out the throw: after plane_g the controls are hidden, after plane_n
        // the send-card frame is visible, and plane_i names the user the card hit, which triggers
        // the send.
        engine("plane_g", "{}");
        assertEquals(View.GONE, page.findViewById(R.id.fl_control).getVisibility());
        engine("plane_n", "{}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_send_card).getVisibility());
        engine("plane_i", new JSONObject().put("user_id", String.valueOf(bob.id)).put("nick_name", "Bob").toString());
        // Cards are stored under the smaller user id, then "@", then the larger one, so both
        // directions share one thread; ids 7 and 3 give "3@7". The seeded card sits at index 0 and
        // the new one at index 1.
        String chat = Math.min(me.id, bob.id) + "@" + Math.max(me.id, bob.id);
        waitFor(() -> server.planes.cards.get(chat).size() == 2);
        JSONObject card = server.planes.cards.get(chat).get(1);
        assertEquals("交个朋友吧", card.getString("content"));
        assertEquals(me.id, card.getInt("from"));
        // The confirmation is found by its atc_content text, which contains the nick_name passed
        // in plane_i, rather than by dialog type.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.atc_content) != null
                && "卡片发送给了 Bob".equals(((TextView) d.findViewById(R.id.atc_content)).getText().toString())));
        // The controls hidden at plane_g must be visible again once the send has finished.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_control).getVisibility());
    }

    @Test
    public void aCardThatHitsNobodyIsNotSent() throws Exception {
        View page = playground();
        writeCard(page, "交个朋友吧");
        // The hit count is taken after writeCard and before the engine events, so any send caused
        // by the miss would raise it.
        int sent = server.hits("/api/card/send");
        engine("plane_g", "{}");
        // An empty user_id means nothing was hit, so a toast must appear and the send count must
        // stay the same.
        engine("plane_i", "{\"user_id\":\"\",\"nick_name\":\"\"}");
        assertEquals("没有击中任何人，再试一下吧", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.hits("/api/card/send"));
    }

    @Test
    public void aCardTextUnderFourCharactersIsRefused() {
        View page = playground();
        // With its spaces removed the text is two characters, below the four required. The toast
        // shows and the dialog stays open.
        Dialog dialog = writeCard(page, " 你好  ");
        assertEquals("请至少输入4个字", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void touchingAUserInTheSceneOpensTheirHomepage() throws Exception {
        playground();
        // The user id from the event goes into the intent unchanged as a string extra, and no
        // account with that id is needed for the check.
        engine("ground_c", "{\"user_id\":\"10002\"}");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("user_id"));
    }

    @Test
    public void aCardThreadIsReadAndRepliedTo() throws Exception {
        Accounts.User bob = server.accounts.create("13900000202", "password1", "Bob");
        server.planes.card(bob, me.id, "周末一起爬山吗");
        View page = playground();
        page.findViewById(R.id.tv_card).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The card list and then the detail screen are built from the intents each earlier screen
        // recorded.
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();

        Intent detail = shadowOf(list).getNextStartedActivity();
        CardDetailActivity thread = Robolectric.buildActivity(CardDetailActivity.class, detail).setup().get();
        RecyclerView cards = thread.findViewById(R.id.swipe_target);
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        assertEquals("周末一起爬山吗", ((TextView) row(cards, 0).findViewById(R.id.tv_content)).getText().toString());

        // fl_bottom opens ReplyCardDialog, and the idle lets that fragment be added before it is
        // looked up.
        thread.findViewById(R.id.fl_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reply = AirportSupport.fragment(thread, ReplyCardDialog.class).getDialog();
        ((TextView) reply.findViewById(R.id.et_reply_content)).setText("好啊，几点出发");
        reply.findViewById(R.id.tv_send).performClick();
        // The thread grows from 1 item to 2. The stored reply at index 1 is addressed to bob under
        // the same smaller-id@larger-id key.
        waitFor(() -> cards.getAdapter().getItemCount() == 2);
        List<JSONObject> stored = server.planes.cards.get(Math.min(me.id, bob.id) + "@" + Math.max(me.id, bob.id));
        assertEquals("好啊，几点出发", stored.get(1).getString("content"));
        assertEquals(bob.id, stored.get(1).getInt("to"));
    }

    @Test
    public void dailyLikesShowTodaysLikes() throws Exception {
        playground();
        // Both likes are recorded after the page has opened, and the dialog title must report a
        // count of 2.
        server.profiles.like(server.accounts.create("13900000205", "password1", "Ann").id, me.id);
        server.profiles.like(server.accounts.create("13900000206", "password1", "Ben").id, me.id);
        AirportSupport.fragment(main, PlaygroundFragment.class).getView().findViewById(R.id.tv_like).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_title_tv) != null
                && "今天收到2个赞".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_title_tv)).getText().toString()));
    }

    @Test
    public void theEnginesPopularityLevelShowsAndOpensItsDialog() throws Exception {
        View page = playground();
        // The popularity text comes straight from the playground_a event. The dialog's content
        // must be the popular_dialog_level_middle string formatted with that same title.
        engine("playground_a", "{\"gender\":2,\"level\":2}");
        TextView popularity = page.findViewById(R.id.tv_popularity);
        assertEquals("人气小仙女", popularity.getText().toString());
        popularity.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("人气小仙女", ((TextView) dialog.findViewById(R.id.dialog_single_title_tv)).getText().toString());
        assertEquals(main.getString(R.string.popular_dialog_level_middle, "人气小仙女"),
                ((TextView) dialog.findViewById(R.id.dialog_single_content_tv)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_single_content_tv)).getText().toString().contains("人气小仙女"));
    }

    @Test
    public void nearbyUsersListTheMostLikedFirstAndOpenTheirHomepage() throws Exception {
        Accounts.User ann = server.accounts.create("13900000203", "password1", "Ann");
        Accounts.User ben = server.accounts.create("13900000204", "password1", "Ben");
        // All three users share one latitude, with ann 0.01 degrees of longitude east of the
        // signed-in user and ben 0.05 east, so ben is farther away. Ann's like gives ben one like,
        // and the list must still put ben first and show his level icon.
        server.planes.locate(me.id, 116.40, 39.90);
        server.planes.locate(ann.id, 116.41, 39.90);
        server.planes.locate(ben.id, 116.45, 39.90);
        server.profiles.like(ann.id, ben.id);
        main = AirportSupport.openPage(server, ATMainActivity.PLAYGROUND_SCENE);
        // The stored position is written after the page opens but before the tap that opens the
        // nearby list, and it matches the location registered for the signed-in user.
        main.getSharedPreferences("Location", 0).edit().putString("longitude", "116.40").putString("latitude", "39.90").commit();
        AirportSupport.fragment(main, PlaygroundFragment.class).getView().findViewById(R.id.ll_nearby).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        android.app.Activity nearby = Robolectric.buildActivity(
                com.quaveren.ata.ui.playground.NearbyUserActivity.class, next).setup().get();
        RecyclerView rows = nearby.findViewById(R.id.swipe_target);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Ben", ((TextView) row(rows, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.iv_level).getVisibility());
        assertEquals("Ann", ((TextView) row(rows, 1).findViewById(R.id.tv_name)).getText().toString());
        // Tapping the second row must open ann's homepage with her id as a string extra.
        row(rows, 1).performClick();
        Intent home = shadowOf(nearby).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(String.valueOf(ann.id), home.getStringExtra("user_id"));
    }
}
