package com.quaveren.ata.scene;

import static com.quaveren.ata.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
        sceneId = server.mainScreen.addScene(me.id, "我的场景", 0, 116.397, 39.908).getInt("Id");
        MainScreenSupport.start();
    }

    @After
    public void tearDown() {
        InMemoryNim.reset();
    }

    @Test
    public void theEnginesServerRequestIsAnsweredThroughTheApp() throws Exception {
        MainScreenSupport.engine("base_m", new JSONObject().put("service_api", "/api/scene/list").put("method", "POST")
                .put("parameter", new JSONObject().put("nextid", "").toString()).put("callback_id", 7).toString());
        waitFor(() -> Engine.last("base_n") != null);
        JSONObject answer = new JSONObject(Engine.last("base_n"));
        assertEquals(7, answer.getInt("callback_id"));
        JSONObject result = new JSONObject(answer.getString("parameter"));
        assertEquals(0, result.getInt("errno"));
        JSONArray list = result.getJSONObject("data").getJSONArray("list");
        assertEquals(sceneId, list.getJSONObject(list.length() - 1).getInt("Id"));
    }

    @Test
    public void anUnreachableServerIsReportedToTheEngine() throws Exception {
        int port;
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
    public void theEngineAskingForTheLocationGetsTheLastFix() throws Exception {
        MainScreenSupport.engine("base_c", "");
        waitFor(() -> Engine.last("base_e") != null);
        JSONArray position = new JSONObject(Engine.last("base_e")).getJSONArray("position");
        assertEquals(116.397, position.getDouble(0), 1e-6);
        assertEquals(39.908, position.getDouble(1), 1e-6);
    }
}
