/*
 * Checks how JumpHelper.handleJump maps each jump's page value to a started activity and its
 * extras. A bare Activity is the source, so every recorded start comes from the router. route()
 * parses the JSON, routes it and takes one started intent; null means nothing was started. Pages
 * handled by the main screen are checked only by the intent_type_key on an ATMainActivity intent.
 */
package com.quaveren.ata.jump;

import static com.quaveren.ata.AppTestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.chat.ui.ChatRoomActivity;
import com.quaveren.ata.ui.WebShareActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.ui.scene.ATSysNotifyActivity;
import com.quaveren.ata.ui.user.ATFriendRequestActivity;
import com.quaveren.ata.ui.user.ATWalletActivity;
import com.quaveren.ata.ui.user.HomepageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JumpRouterTest {

    private Activity from;

    @Before
    public void setUp() {
        backend();
        // A plain Activity does nothing on its own, so every started intent recorded on it comes
        // from handleJump.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent route(String jump) throws Exception {
        JumpHelper.handleJump(from, new JSONObject(jump));
        // Takes one recorded start off the list, so a later call does not see it again; null means
        // none was left.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void assertMainKey(int key, String jump) throws Exception {
        Intent intent = route(jump);
        assertScreen(ATMainActivity.class, intent);
        // A missing extra reads as 0, so the check fails whenever the key is absent, unless 0 is
        // expected.
        assertEquals(key, intent.getIntExtra("intent_type_key", 0));
    }

    @Test
    public void eachPageOpensItsScreen() throws Exception {
        assertScreen(ATSysNotifyActivity.class, route("{\"page\":\"go_sys_notify\"}"));
        assertMainKey(JumpHelper.GO_SCENE_NOTIFY, "{\"page\":\"go_notify\"}");
        String scene = "{\"page\":\"go_scene\",\"scene_id\":\"7\",\"ext\":\"{}\"}";
        Intent goScene = route(scene);
        assertEquals(JumpHelper.GO_SCENE, goScene.getIntExtra("intent_type_key", 0));
        // go_scene forwards the whole jump as a string extra, so scene_id and ext both reach the
        // main screen.
        assertEquals("7", new JSONObject(goScene.getStringExtra("jump")).getString("scene_id"));
        Intent notify = route("{\"page\":\"go_scene_notify\",\"scene_id\":\"7\"}");
        assertScreen(ATSceneAnnounceActivity.class, notify);
        assertEquals("7", notify.getStringExtra(ATSceneAnnounceActivity.ID_ONLY));
        assertMainKey(JumpHelper.GO_PIAZZA, "{\"page\":\"go_piazza\"}");
        assertMainKey(JumpHelper.GO_USER_PAGE, "{\"page\":\"go_user_page\"}");
        Intent home = route("{\"page\":\"go_user_home\",\"user_id\":\"12\"}");
        assertScreen(HomepageActivity.class, home);
        assertEquals("12", home.getStringExtra("user_id"));
        assertMainKey(JumpHelper.GO_FRIEND_PAGE, "{\"page\":\"go_friend_page\"}");
        assertMainKey(JumpHelper.GO_MESSAGE_PAGE, "{\"page\":\"go_message_page\"}");
        assertScreen(ATWalletActivity.class, route("{\"page\":\"go_user_wallet\"}"));
        // go_fmessage is checked against a literal key rather than a JumpHelper constant.
        assertMainKey(1002, "{\"page\":\"go_fmessage\"}");
        Intent fmsg = route("{\"page\":\"go_open_fmessage\",\"fmsg_id\":\"88\"}");
        assertEquals(JumpHelper.GO_OPEN_FMESSAGE, fmsg.getIntExtra("intent_type_key", 0));
        assertEquals("88", fmsg.getStringExtra("fmsg_id"));
        assertScreen(ATFriendRequestActivity.class, route("{\"page\":\"go_friend_request\"}"));
        Intent web = route("{\"page\":\"go_webpage\",\"url\":\"http://127.0.0.1/page\"}");
        assertScreen(WebShareActivity.class, web);
        assertEquals("http://127.0.0.1/page", new JSONObject(web.getStringExtra("jump")).getString("url"));

        // a "a|b" team: the chat with the other user, then the room in every case
        ATMainActivity.sUserId = 12;
        // With sUserId set to 12, 12 is the own side of "12|34", so the chat opens with account
        // 34.
        Intent room = route("{\"page\":\"go_chat\",\"scene_id\":\"7\",\"team\":{\"tid\":\"12|34\"}}");
        assertScreen(ChatRoomActivity.class, room);
        assertEquals("12|34", room.getStringExtra("ROOM_ID"));
        Intent chat = shadowOf(from).getNextStartedActivity();
        assertScreen(ChatActivity.class, chat);
        assertEquals("34", chat.getStringExtra("account"));
        // A tid without "|" opens only the room; the null below shows no chat intent is left over.
        assertScreen(ChatRoomActivity.class, route("{\"page\":\"go_chat\",\"scene_id\":\"7\",\"team\":{\"tid\":\"2000000007\"}}"));
        assertNull(shadowOf(from).getNextStartedActivity());

        // An unknown page starts nothing.
        assertNull(route("{\"page\":\"go_app\"}"));
    }

    @Test
    public void jumpWithMissingFieldOpensNothingOrTheDefault() throws Exception {
        Intent ownHome = route("{\"page\":\"go_user_home\"}");
        assertScreen(HomepageActivity.class, ownHome);
        // Without user_id, the homepage still opens, with an empty id rather than null.
        assertEquals("", ownHome.getStringExtra("user_id"));
        // go_scene_notify without scene_id and go_chat without team both open nothing.
        assertNull(route("{\"page\":\"go_scene_notify\"}"));
        assertNull(route("{\"page\":\"go_chat\",\"scene_id\":\"7\"}"));
        // With no page key at all, nothing is started.
        assertNull(route("{\"scene_id\":\"7\"}"));
    }
}
