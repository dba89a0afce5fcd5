// Part of the backend stand-in (see BackendServer): accounts, sessions and users' profiles, in memory.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.nimlib.InMemoryNim;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
    /** The SMS codes sent, per phone number; each is good for one sign-up. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    /** The points of the first sign-in of a day. */
    private static final int LOGIN_SCORE = 5;

    Accounts(BackendServer server) {
        this.server = server;
        server.route("/api/auth/sms_code", p -> sendCode(signed(p)));
        server.route("/api/auth/check", p -> {
            // the day's first-login points stand beside "data", where the app reads them
            JSONObject data = check(p.optString("from"), signed(p));
            return new BackendServer.Answer(data, new JSONObject().put("first_login", data.remove("first_login"))
                    .put("today_score", data.remove("today_score")));
        });
        server.route("/api/auth/reset_password", p -> resetPassword(signed(p)));
        server.route("/api/user/update", p -> update(current(p), new JSONObject(p.optString("data", "{}"))));
    }

    /** The "data" of a signed request, when its token is md5(from + data + key). */
    private static JSONObject signed(JSONObject p) throws JSONException {
        String data = p.optString("data");
        if (!md5(p.optString("from") + data + p.optString("key")).equals(p.optString("token"))) {
            throw new BackendServer.ApiError(1001, "签名错误");
        }
        return new JSONObject(data);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String phone(JSONObject data) {
        String phone = data.optString("mobile_no");
        if (!phone.matches("^1[3-9]\\d{9}$")) {
            throw new BackendServer.ApiError(10020, "手机号格式错误");
        }
        return phone;
    }

    private static String password(String password) {
        if (password.length() < 8) {
            throw new BackendServer.ApiError(10022, "密码长度小于8位");
        }
        if (!password.matches("^[\\x21-\\x7e]{8,20}$")) {
            throw new BackendServer.ApiError(10021, "密码格式错误");
        }
        return password;
    }

    /** "Sends" a new SMS code: the server's console shows it. */
    private synchronized JSONObject sendCode(JSONObject data) {
        String phone = phone(data);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return new JSONObject();
    }

    private synchronized void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new BackendServer.ApiError(10040, "短信验证码错误");
        }
        smsCodes.remove(phone);
    }

    /** signin (phone and password), signup (phone and SMS code; a new number gets an account), or a QQ sign-in. */
    private synchronized JSONObject check(String from, JSONObject data) throws JSONException {
        User user;
        if ("qq".equals(from)) {
            user = byOpenId(data.optString("openid"));
            if (user == null) {
                user = create(null, null, data.optString("nickname"));
                user.info.put("qq_openid", data.optString("openid")).put("sex", data.optInt("gender"))
                        .put("head_img", data.optString("figureurl_qq_1"));
            }
            return session(user);
        }
        String phone = phone(data);
        switch (data.optString("auth_action")) {
            case "signin":
                user = byPhone(phone);
                if (user == null || user.password == null || !user.password.equals(data.optString("password"))) {
                    throw new BackendServer.ApiError(4, "账号与密码不匹配");
                }
                return session(user);
            case "signup":
                checkCode(phone, data.optString("verify_code"));
                user = byPhone(phone);
                if (user == null) {
                    user = create(phone, null, "ATA" + phone.substring(7));
                }
                return session(user);
            default:
                throw new BackendServer.ApiError(1001, "参数错误");
        }
    }

    private User byOpenId(String openId) {
        for (User user : byId.values()) {
            if (!openId.isEmpty() && openId.equals(user.info.optString("qq_openid"))) {
                return user;
            }
        }
        return null;
    }

    /** What a sign-in answers: the session, the IM account and the day's first-login points. */
    private JSONObject session(User user) throws JSONException {
        String accid = user.info.optString("accid");
        InMemoryNim.registerAccount(accid, user.token);
        String today = LocalDate.now().toString();
        boolean first = !today.equals(user.info.optString("last_login_day"));
        if (first) {
            user.info.put("last_login_day", today).put("score", user.info.optInt("score") + LOGIN_SCORE);
        }
        return new JSONObject().put("token", user.token).put("uin", String.valueOf(user.id))
                .put("user_id", String.valueOf(user.id)).put("profile_complete", profileComplete(user))
                .put("nickname", user.info.optString("nickname"))
                .put("im", new JSONObject().put("accid", accid).put("token", user.token))
                .put("first_login", first).put("today_score", first ? LOGIN_SCORE : 0);
    }

    private static int profileComplete(User user) {
        return user.password != null && !user.info.optString("nickname").isEmpty() ? 1 : 0;
    }

    private synchronized JSONObject resetPassword(JSONObject data) {
        String phone = phone(data);
        String password = password(data.optString("password"));
        if (!password.equals(data.optString("password_confirm"))) {
            throw new BackendServer.ApiError(10021, "两次密码不一致");
        }
        checkCode(phone, data.optString("verify_code"));
        User user = byPhone(phone);
        if (user == null) {
            throw new BackendServer.ApiError(4, "账号不存在");
        }
        user.password = password;
        return new JSONObject();
    }

    /** The posted profile fields go into the user's info; "password" changes the password, head_img "0" is none. */
    private synchronized JSONObject update(User user, JSONObject data) throws JSONException {
        if (data.has("password")) {
            user.password = password(data.optString("password"));
        }
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("password") && !(key.equals("head_img") && "0".equals(data.optString(key)))) {
                user.info.put(key, key.equals("head_img") || key.equals("theme_url")
                        ? server.fileUrl(data.getString(key)) : data.get(key));
            }
        }
        return new JSONObject(user.info.toString()).put("profile_complete", profileComplete(user));
    }

    /** A new account with a fresh session token. */
    public synchronized User create(String phone, String password, String nickname) throws JSONException {
        User user = new User(nextId++);
        user.phone = phone;
        user.password = password;
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.info.put("Id", user.id).put("user_id", user.id).put("nickname", nickname).put("head_img", "")
                .put("sex", 0).put("signature", "").put("level", 1).put("score", 0).put("ata_id", String.valueOf(user.id))
                .put("accid", String.valueOf(user.id));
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
