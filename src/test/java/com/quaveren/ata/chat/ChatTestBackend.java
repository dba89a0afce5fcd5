package com.quaveren.ata.chat;

import static com.quaveren.ata.AppTestSupport.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Accounts;
import backend.BackendServer;

/** The backend for the chat tests: the friend list (USER_LIST), which no area answers yet. */
final class ChatTestBackend {

    private ChatTestBackend() {
    }

    static BackendServer server() {
        BackendServer server = backend();
        ensure(server, "/api/friend/list", p -> {
            Accounts.User me = server.accounts.current(p);
            if (!p.optString("nextid").isEmpty()) {
                throw new BackendServer.ApiError(3, "没有更多");
            }
            JSONArray list = new JSONArray();
            for (int id : server.social.friendsOf(me.id)) {
                JSONObject info = server.accounts.user(id).info;
                list.put(new JSONObject().put("Id", String.valueOf(id)).put("user_id", id)
                        .put("nickname", info.optString("nickname")).put("head_img", info.optString("head_img"))
                        .put("initial", "#").put("status", 0));
            }
            return new JSONObject().put("nextid", "").put("nextsign", "").put("list", list);
        });
        return server;
    }

    private static void ensure(BackendServer server, String path, BackendServer.Handler handler) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            if (connection.getResponseCode() == 404) {
                server.route(path, handler);
            }
            connection.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
