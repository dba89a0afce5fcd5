package com.quaveren.ata.scenes;

import static com.quaveren.ata.AppTestSupport.signedIn;
import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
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
        server = Scenes.backend();
        owner = signedIn("Fynn");
        scene = Scenes.create(owner, "公告广场");
        for (int i = 1; i <= 12; i++) {
            Scenes.post(owner, "/api/scene/announce/add", new JSONObject().put("scene_id", String.valueOf(scene))
                    .put("content", "第" + i + "条公告，欢迎大家来玩"));
        }
        ATMainActivity main = Scenes.main();
        ATSceneAnnounceActivity.start(main, "公告广场", String.valueOf(scene), owner.id);
        Intent intent = shadowOf(main).getNextStartedActivity();
        page = Robolectric.buildActivity(ATSceneAnnounceActivity.class, intent).setup().get();
        list = page.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void pullingLoadsOlderPagesAndTheOwnerPosts() {
        ((SwipeToLoadLayout) page.findViewById(R.id.swipe_layout)).setRefreshing(true);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        TextView input = page.findViewById(R.id.edit_text);
        input.setText("今晚八点在场景里集合看烟花");
        page.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, server.scenes.scene(scene).announces.size());
        assertEquals("今晚八点在场景里集合看烟花", server.scenes.scene(scene).announces.get(12)
                .optJSONObject("record").optJSONObject("notify").optString("content"));
    }

    @Test
    public void aShortAnnouncementIsRefused() {
        ((TextView) page.findViewById(R.id.edit_text)).setText("太短了");
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入大于10个字的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(12, server.scenes.scene(scene).announces.size());
    }
}
