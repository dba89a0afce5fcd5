/*
 * Sends commands to the app as the native engine would through MainScreenSupport.engine, and reads
 * the app's replies from Engine's recorded commands. The tests cover backend requests made for the
 * engine, an unreachable host, file download, unzip, zip and upload, and the location request.
 * setUp creates a user and one scene of theirs before the main screen starts, so the scene list
 * already includes it.
 */
package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.InMemoryNim;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import backend.Accounts;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EngineRequestsTest {

    private BackendServer server;
    private Accounts.User me;
    private int sceneId;

    @Before
    public void setUp() throws Exception {
        server = MainScreenSupport.server();
        me = MainScreenSupport.user("me");
        // The new scene's id is kept so the request test can find it in the listed scenes.
        sceneId = server.mainScreen.addScene(me.id, "我的场景", 0, 116.397, 39.908).getInt("Id");
        MainScreenSupport.start();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void theEnginesServerRequestIsAnsweredThroughTheApp() throws Exception {
        // The request names a backend path, a method, a parameter object sent as a JSON string,
        // and callback_id 7, which the base_n reply must echo back.
        MainScreenSupport.engine("base_m", new JSONObject().put("service_api", "/api/scene/list").put("method", "POST")
                .put("parameter", new JSONObject().put("nextid", "").toString()).put("callback_id", 7).toString());
        waitFor(() -> Engine.last("base_n") != null);
        JSONObject answer = new JSONObject(Engine.last("base_n"));
        assertEquals(7, answer.getInt("callback_id"));
        // The reply carries the backend's answer as a JSON string under parameter, so it is parsed
        // a second time.
        JSONObject result = new JSONObject(answer.getString("parameter"));
        assertEquals(0, result.getInt("errno"));
        JSONArray list = result.getJSONObject("data").getJSONArray("list");
        // The scene added in setUp is expected to be the last entry in the list.
        assertEquals(sceneId, list.getJSONObject(list.length() - 1).getInt("Id"));
    }

    @Test
    public void anUnreachableServerIsReportedToTheEngine() throws Exception {
        int port;
        // Binding port 0 picks a free port and closing the socket leaves nothing listening on it,
        // so a request made through the full domain URL fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        MainScreenSupport.engine("base_m", new JSONObject().put("domain", "http://localhost:" + port + "/api/x")
                .put("method", "GET").put("parameter", "{}").toString());
        waitFor(() -> Engine.last("base_n") != null);
        JSONObject answer = new JSONObject(Engine.last("base_n"));
        assertTrue(answer.getBoolean("network_error"));
    }

    @Test
    public void theEnginesFileServicesDownloadUnzipZipAndUpload() throws Exception {
        java.io.File dir = new java.io.File(com.quaveren.ata.utils.FileManager.getFileCacheDir(), "engine" + me.id);
        String url = MainScreenSupport.fileUrl("res" + me.id + ".zip", MainScreenSupport.zip("a/b.txt", "hello"));
        MainScreenSupport.engine("base_ad", new JSONObject().put("type", "base_h").put("file", url)
                .put("zip", dir.getPath()).put("percent", true).toString());
        // The wait requires a base_ae whose content holds "success", not merely any base_ae.
        waitFor(() -> Engine.last("base_ae") != null && Engine.last("base_ae").contains("\"success\""));
        JSONObject downloaded = new JSONObject(Engine.last("base_ae"));
        assertTrue(downloaded.getBoolean("success"));
        assertEquals(dir.getPath(), downloaded.getString("file"));
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "a/b.txt").toPath()), "UTF-8"));
        // After unzipping, the downloaded zip is expected to be gone from the file cache
        // directory.
        assertFalse(new java.io.File(com.quaveren.ata.utils.FileManager.getFileCacheDir(), "res" + me.id + ".zip").exists());

        java.io.File packed = new java.io.File(dir.getParentFile(), "packed" + me.id + ".zip");
        // Directory a is packed into a zip next to the download directory with type base_g; the
        // call below unpacks it again with type base_h.
        MainScreenSupport.engine("base_ab", new JSONObject().put("type", "base_g").put("file", new java.io.File(dir, "a").getPath())
                .put("zip", packed.getPath()).toString());
        waitFor(() -> Engine.last("base_ac") != null);
        assertTrue(new JSONObject(Engine.last("base_ac")).getBoolean("success"));
        java.io.File unpacked = new java.io.File(dir.getParentFile(), "unpacked" + me.id);
        MainScreenSupport.engine("base_ab", new JSONObject().put("type", "base_h").put("file", packed.getPath())
                .put("zip", unpacked.getPath()).toString());
        // Counting is needed here because last("base_ac") would already return the reply to the
        // first zip call.
        waitFor(() -> Engine.count("base_ac") == 2);
        assertTrue(new JSONObject(Engine.last("base_ac")).getBoolean("success"));
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(new java.io.File(unpacked, "a/b.txt").toPath()), "UTF-8"));

        // A four-byte file is served, so the saved image's length of 4 at the check below shows
        // its whole content arrived.
        String image = MainScreenSupport.fileUrl("pic" + me.id + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        MainScreenSupport.engine("base_b", new JSONObject().put("type", "base_h").put("key", "base_a").put("image", image).toString());
        waitFor(() -> Engine.last("base_f") != null);
        JSONObject picture = new JSONObject(Engine.last("base_f"));
        assertTrue(picture.getBoolean("success"));
        assertEquals(4, new java.io.File(picture.getString("image")).length());
        assertTrue(picture.getString("image").startsWith(com.quaveren.ata.utils.FileManager.getPictureCacheDir()));

        // The backend's hit count for the upload token is read first; the upload must make exactly
        // one more request for it.
        int tokens = server.hits("/api/qiniu/token");
        MainScreenSupport.engine("base_b", new JSONObject().put("type", "base_g").put("scene_id", String.valueOf(sceneId))
                .put("image", picture.getString("image")).toString());
        waitFor(() -> Engine.count("base_f") == 2);
        assertEquals(tokens + 1, server.hits("/api/qiniu/token"));
        // The uploaded image's reported URL must lie under the backend's /qn/ path.
        assertTrue(new JSONObject(Engine.last("base_f")).getString("image").startsWith(server.url() + "/qn/"));
    }

    @Test
    public void theEngineAskingForTheLocationGetsTheLastFix() throws Exception {
        MainScreenSupport.engine("base_c", "");
        waitFor(() -> Engine.last("base_e") != null);
        JSONArray position = new JSONObject(Engine.last("base_e")).getJSONArray("position");
        // The first element is 116.397 and the second 39.908, the same values the scene in setUp
        // was created with, each checked within 1e-6.
        assertEquals(116.397, position.getDouble(0), 1e-6);
        assertEquals(39.908, position.getDouble(1), 1e-6);
    }
}
