// Part of the backend stand-in (see BackendServer): accounts, sessions and users' profiles, in memory.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    /** A user: the sign-in data and the profile fields the app reads (getUserInfo's "data"). */
    public static class User {
        public final int id;
        public String phone;
        public String password;
        public String token;
        public final JSONObject info = new JSONObject();

        User(int id) {
            this.id = id;
        }
    }

    private final BackendServer server;
    private final Map<Integer, User> byId = new LinkedHashMap<>();
    private int nextId = 10001;

    Accounts(BackendServer server) {
        this.server = server;
    }

    /** A new account with a fresh session token. */
    public synchronized User create(String phone, String password, String nickname) throws JSONException {
        User user = new User(nextId++);
        user.phone = phone;
        user.password = password;
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.info.put("Id", user.id).put("user_id", user.id).put("nickname", nickname).put("head_img", "")
                .put("sex", 0).put("signature", "").put("level", 1).put("score", 0).put("ata_id", String.valueOf(user.id))
                .put("accid", "ata" + user.id);
        byId.put(user.id, user);
        return user;
    }

    public synchronized User user(int id) {
        return byId.get(id);
    }

    public synchronized User byPhone(String phone) {
        for (User user : byId.values()) {
            if (user.phone != null && user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<User> all() {
        return new ArrayList<>(byId.values());
    }

    /** The signed-in user of a request (the session's token and uin the app adds), else errno 1002. */
    public synchronized User current(JSONObject params) {
        String token = params.optString("token");
        for (User user : byId.values()) {
            if (token.equals(user.token) && params.optString("uin").equals(String.valueOf(user.id))) {
                return user;
            }
        }
        throw new BackendServer.ApiError(1002, "请先登录");
    }
}
