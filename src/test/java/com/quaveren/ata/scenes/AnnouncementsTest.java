/*
 * Robolectric tests of a scene's announcement page. A signed-in owner's scene is given twelve
 * announcements, and the page is opened from the main activity and built from the captured intent.
 * open() waits for the first page of ten. The tests then pull to load the rest and post a new one,
 * check that short text is refused, and follow an invite link from the list into the scene.
 */
package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.AppTestSupport;
import com.quaveren.ata.R;
import com.quaveren.ata.jump.JumpHelper;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    private BackendServer server;
    private Accounts.User owner;
    private int scene;
    private ATSceneAnnounceActivity page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.backend();
        owner = signedIn("Fynn");
        scene = Scenes.create(owner, "公告广场");
        // Twelve announcements, two more than the first page of ten, so pulling has an older page
        // to load.
        for (int i = 1; i <= 12; i++) {
            Scenes.post(owner, "/api/scene/announce/add", new JSONObject().put("scene_id", String.valueOf(scene))
                    .put("content", "第" + i + "条公告，欢迎大家来玩"));
        }
    }

    /** The scene's announcements opened by the signed-in user, the newest page shown. */
    private void open() {
        ATMainActivity main = Scenes.main();
        // start() only records the intent on the main activity's shadow, so the page is built from
        // that intent by hand.
        ATSceneAnnounceActivity.start(main, "公告广场", String.valueOf(scene), owner.id);
        Intent intent = shadowOf(main).getNextStartedActivity();
        page = Robolectric.buildActivity(ATSceneAnnounceActivity.class, intent).setup().get();
        list = page.findViewById(R.id.swipe_target);
        // The first page holds ten rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void pullingLoadsOlderPagesAndTheOwnerPosts() {
        open();
        ((SwipeToLoadLayout) page.findViewById(R.id.swipe_layout)).setRefreshing(true);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        TextView input = page.findViewById(R.id.edit_text);
        input.setText("今晚八点在场景里集合看烟花");
        page.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // The new announcement is the thirteenth on the server, at index 12, with its text nested
        // under record.notify.content.
        assertEquals(13, server.scenes.scene(scene).announces.size());
        assertEquals("今晚八点在场景里集合看烟花", server.scenes.scene(scene).announces.get(12)
                .optJSONObject("record").optJSONObject("notify").optString("content"));
    }

    @Test
    public void aShortAnnouncementIsRefused() {
        open();
        ((TextView) page.findViewById(R.id.edit_text)).setText("太短了");
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入大于10个字的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(12, server.scenes.scene(scene).announces.size());
    }

    @Test
    public void anInviteIsConfirmedThenOpensTheScene() throws Exception {
        Accounts.User guest = signedIn("Gina");
        // The guest is made a member before the owner's invite is created and listed.
        server.scenes.scene(scene).members.add(guest.id);
        JSONObject jump = new JSONObject().put("page", "go_scene").put("scene_id", String.valueOf(scene));
        JSONObject invite = server.scenes.invite(scene, owner.id, 5, "邀请你来公告广场玩", jump, new JSONObject());
        open();
        // Laying out a tall list creates view holders down to position 9, where the invite's link
        // row sits.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        TextView link = list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv_announce_link);
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // Tapping the link first confirms the invite (its status on the server becomes 1) and then
        // opens the scene with GO_SCENE and a jump payload naming the scene.
        assertEquals(1, invite.getJSONObject("record").getJSONObject("notify").getInt("status"));
        Intent enter = shadowOf(page).getNextStartedActivity();
        assertEquals(JumpHelper.GO_SCENE, enter.getIntExtra("intent_type_key", 0));
        assertEquals(String.valueOf(scene), new JSONObject(enter.getStringExtra("jump")).getString("scene_id"));
    }
}
