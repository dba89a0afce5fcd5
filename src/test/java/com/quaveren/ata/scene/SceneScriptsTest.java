/*
 * Robolectric tests that send script commands into the scene engine through
 * MainScreenSupport.engine and read the app's answer back with Engine.last, or count answers with
 * Engine.count. Each command key ends in "_a" or "_c", and its answer arrives under the matching
 * "_b" or "_d" key. Before each test, the backend holds an owner and a guest, the guest has
 * entered the owner's scene, and the signed-in user sits in that scene's main activity. The app
 * answers through dialogs, through started activities whose results the test feeds back, through
 * fragments found by tag, or through background downloads, and the tests drive each of these.
 */
package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.InMemoryNim;
import com.quaveren.ata.R;
import com.quaveren.ata.ui.WebShareActivity;
import com.quaveren.ata.ui.dialog.InvitedFriendDialog;
import com.quaveren.ata.ui.scene.ATMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.BackendServer;

/** Scene scripts asking the app for its widgets, answered back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class SceneScriptsTest {

    private BackendServer server;
    /**
     * Kept as a field because the invite answer must carry the guest's id, and the download test
     * builds its resource id from it.
     */
    private Accounts.User guest;
    private ATMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainScreenSupport.server();
        // Account names come from the current account count, so each call gives a fresh one. With
        // 3 accounts already, the owner becomes "13900002003" and the guest, created next,
        // "13900002004".
        Accounts.User owner = server.accounts.create("1390000" + (2000 + server.accounts.all().size()), "password1", "owner");
        guest = server.accounts.create("1390000" + (2000 + server.accounts.all().size()), "password1", "guest");
        MainScreenSupport.user("me");
        // The "Id" of the JSON returned by addScene is the scene the guest enters and the main
        // activity opens.
        int sceneId = server.mainScreen.addScene(owner.id, "游戏场", 0, 116.397, 39.908).getInt("Id");
        // The guest enters before the activity opens, and the invite part of the first test later
        // expects a row named "guest" in the member list.
        MainScreenSupport.post(server, guest, "/api/scene/enter", new JSONObject().put("scene_id", String.valueOf(sceneId)));
        main = MainScreenSupport.enterScene(sceneId);
    }

    @After
    public void tearDown() {
        // Clears the in-memory messaging state so one test's sessions and messages do not leak
        // into the next.
        InMemoryNim.reset();
    }

    /**
     * Runs every task queued on the main looper, so dialogs and activity starts posted while
     * handling an engine command exist before the test looks them up.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textInputConfirmAndInviteDialogsAnswerTheScript() throws Exception {
        // max_char 4 caps the answer, and extra is an opaque value the answer must echo.
        MainScreenSupport.engine("script_text_a", new JSONObject().put("title", "你的名字").put("max_char", 4)
                .put("content", "").put("extra", "w1").toString());
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        assertEquals("你的名字", ((TextView) input.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) input.findViewById(R.id.et_content)).setText("小明同学在此");
        input.findViewById(R.id.confirm).performClick();
        JSONObject text = new JSONObject(Engine.last("script_text_b"));
        assertTrue(text.getBoolean("success"));
        assertEquals("小明同学", text.getString("content"));
        assertEquals("w1", text.getString("extra"));

        MainScreenSupport.engine("script_confirm_a", new JSONObject().put("title", "开始游戏？").put("left", "不了")
                .put("right", "好的").toString());
        idle();
        // The right-hand button answers with state 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        assertEquals(1, new JSONObject(Engine.last("script_confirm_b")).getInt("state"));

        MainScreenSupport.engine("script_a", "{}");
        idle();
        // The invite command shows a fragment dialog, not a plain Dialog, so it is found in the
        // fragment manager by tag.
        InvitedFriendDialog invite = (InvitedFriendDialog) main.getSupportFragmentManager()
                .findFragmentByTag("InvitedFriendDialog");
        RecyclerView members = invite.getView().findViewById(R.id.dialog_invited_friend_vp).findViewById(R.id.swipe_target);
        // Members load asynchronously, so row() is polled until the guest's row is laid out.
        waitFor(() -> row(members, "guest") != null);
        row(members, "guest").performClick();
        // Tapping the row opens a confirm dialog, and only its confirm sends the script_b answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        JSONObject invited = new JSONObject(Engine.last("script_b"));
        assertTrue(invited.getBoolean("success"));
        assertEquals(String.valueOf(guest.id), invited.getJSONObject("data").getString("user_id"));
        // The guest has no friendship with the signed-in user, so is_friend is false.
        assertFalse(invited.getJSONObject("data").getBoolean("is_friend"));
    }

    /**
     * RecyclerView creates child views only during layout, so each call measures and lays the list
     * out at a fixed 720x1280 first. Returns the clickable group view of the first row whose
     * nickname matches exactly, or null while no laid-out row matches, which keeps waitFor
     * polling.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nickname = list.getChildAt(i).findViewById(R.id.item_dialog_invited_head_name_tv);
            if (nickname != null && name.equals(nickname.getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.item_dialog_invited_group_rl);
            }
        }
        return null;
    }

    @Test
    public void webPagePhotoPickMapPickAndAddressLookupAnswerTheScript() throws Exception {
        MainScreenSupport.engine("script_web_a", new JSONObject().put("url", server.url() + "/page/about").toString());
        idle();
        // The web command starts WebShareActivity for a result; the test fakes that result instead
        // of running the page.
        Intent web = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WebShareActivity.class.getName(), web.getComponent().getClassName());
        shadowOf(main).receiveResult(web, Activity.RESULT_CANCELED, null);
        // A cancelled page still answers, with an empty object.
        assertEquals("{}", Engine.last("script_web_b"));

        MainScreenSupport.engine("script_image_a", new JSONObject().put("image_crop", "xy")
                .put("image_size", new org.json.JSONArray().put(3).put(2)).toString());
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(3, pick.getIntExtra("CROP_TYPE", 0));
        assertEquals(3, pick.getIntExtra("CROP_X", 0));
        assertEquals(2, pick.getIntExtra("CROP_Y", 0));
        // The picker's result hands the path under the extra key "CAMEAR_PATH", spelled as the app
        // reads it; the answer echoes that path and adds a non-empty uuid.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", "/sdcard/crop.jpg"));
        JSONObject picked = new JSONObject(Engine.last("script_image_b"));
        assertEquals("/sdcard/crop.jpg", picked.getString("image"));
        assertFalse(picked.getString("uuid").isEmpty());

        MainScreenSupport.engine("script_map_a", "{}");
        idle();
        android.support.v4.app.Fragment scenePage = main.getSupportFragmentManager()
                .findFragmentByTag(com.quaveren.ata.ui.fragment.ATNewScenarioFragment.class.getSimpleName());
        // The map dialog is a child fragment of the scene page, so it is found through that page's
        // child fragment manager.
        com.quaveren.ata.ui.dialog.AddressSearchDialog map = (com.quaveren.ata.ui.dialog.AddressSearchDialog)
                scenePage.getChildFragmentManager().findFragmentByTag("");
        map.getView().findViewById(R.id.dialog_selected_address_info_confirm_tv).performClick();
        idle();
        JSONObject place = new JSONObject(Engine.last("script_map_c"));
        assertEquals(2, place.getJSONArray("location").length());
        // After confirming, the same lookup finds nothing, so the dialog has removed itself.
        assertEquals(null, scenePage.getChildFragmentManager().findFragmentByTag(""));

        MainScreenSupport.engine("script_address_a", new JSONObject().put("location",
                new org.json.JSONArray().put(116.397).put(39.908)).toString());
        // The address lookup answers from a background task, hence the wait; here it reports
        // failure.
        waitFor(() -> Engine.last("script_address_b") != null);
        JSONObject address = new JSONObject(Engine.last("script_address_b"));
        assertFalse(address.getBoolean("success"));
    }

    @Test
    public void theGamesResourcesDownloadWithProgressOnceAndAreReportedReady() throws Exception {
        String resource = "game" + guest.id;
        // The latch is handed to the file URL helper and released only after the progress dialog
        // has been seen, so the dialog is observed while the download is still pending.
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        byte[] zip = MainScreenSupport.zip("config.json", "{\"version\":2}");
        String url = MainScreenSupport.fileUrl(resource + ".zip", zip, gate);
        String command = new JSONObject().put("scene_id", "7").put("profile", new JSONObject().put("package_url", url)
                .put("version", 2).put("resource_id", resource).put("game_id", 3)).toString();

        // The first request for version 2 downloads with a progress dialog. It then unpacks the
        // zip into a directory named after the resource id, deletes the zip, removes the dialog
        // and answers success.
        MainScreenSupport.engine("empty_c", command);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DownloadProgressDialog") != null);
        gate.countDown();
        waitFor(() -> Engine.last("empty_d") != null);
        JSONObject ready = new JSONObject(Engine.last("empty_d"));
        assertEquals(resource, ready.getString("resource_id"));
        assertTrue(ready.getBoolean("success"));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("DownloadProgressDialog"));
        java.io.File dir = new java.io.File(com.quaveren.ata.utils.FileManager.getGameResDir(), resource);
        assertTrue(new java.io.File(dir, "config.json").isFile());
        assertFalse(new java.io.File(com.quaveren.ata.utils.FileManager.getGameResDir(), resource + ".zip").exists());

        // Repeating the same version answers again (2 answers) while the file is fetched only
        // once, so the unpacked resources are reused.
        MainScreenSupport.engine("empty_c", command);
        idle();
        assertEquals(2, Engine.count("empty_d"));
        assertEquals(1, MainScreenSupport.fileHits(resource + ".zip"));

        // a newer version is updated quietly: downloaded without progress, unpacked and reported ready
        String update = MainScreenSupport.fileUrl(resource + "-3.zip", MainScreenSupport.zip("config.json", "{\"version\":3}"));
        MainScreenSupport.engine("empty_c", new JSONObject().put("scene_id", "7").put("profile", new JSONObject()
                .put("package_url", update).put("version", 3).put("resource_id", resource).put("game_id", 3)).toString());
        // The third answer marks the quiet update as done; no progress dialog is shown, and
        // config.json now holds version 3.
        waitFor(() -> Engine.count("empty_d") == 3);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("DownloadProgressDialog"));
        assertEquals(3, new JSONObject(com.quaveren.ata_native.file.FileUtils.readFile2String(
                new java.io.File(dir, "config.json"), "UTF-8")).getInt("version"));
    }
}
