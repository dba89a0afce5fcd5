// Part of the backend stand-in (see BackendServer): profiles, daily sign-in, likes, albums, blacklists,
// common scenes, wallet records, the upload token and the uploaded files, in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Profiles {

    private static final int SIGN_SCORE = 5;
    private static final int SCORE_PER_LEVEL = 100;

    private final BackendServer server;
    private final Map<Integer, LocalDate> lastSign = new HashMap<>();
    private final Map<Integer, Integer> signDays = new HashMap<>();
    private final Map<Integer, Set<Integer>> likedBy = new HashMap<>();
    private final Map<Integer, Map<Integer, JSONObject>> albums = new HashMap<>();
    private final Map<Integer, Map<Integer, Long>> blacklists = new HashMap<>();
    private final Map<Integer, List<JSONObject>> wallet = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextPhotoId = 1;

    Profiles(BackendServer server) {
        this.server = server;
        server.route("/api/user/profile", p -> profile(target(p)));
        server.route("/api/user/stat", this::stat);
        server.route("/api/user/check_sign_in", p -> new JSONObject()
                .put("is_sign", signedToday(server.accounts.current(p).id) ? 0 : 1));
        server.route("/api/user/sign_in", this::signIn);
        server.route("/api/user/like/add", p -> like(p, true));
        server.route("/api/user/like/del", p -> like(p, false));
        server.route("/api/user/album/list", this::albumList);
        server.route("/api/user/album/add", this::albumAdd);
        server.route("/api/user/album/del", this::albumDel);
        server.route("/api/blacklist/list", this::blacklist);
        server.route("/api/blacklist/ids", p -> new JSONObject()
                .put("list", new JSONArray(blacklist(server.accounts.current(p).id).keySet())));
        server.route("/api/blacklist/add", p -> blacklistChange(p, true));
        server.route("/api/blacklist/del", p -> blacklistChange(p, false));
        server.route("/api/user/scene/common", this::commonScenes);
        server.route("/api/redpack/records", p -> new JSONObject().put("nextid", "")
                .put("list", new JSONArray(wallet.getOrDefault(server.accounts.current(p).id, new ArrayList<>()))));
        server.route("/api/qiniu/token", this::uploadToken);
        // the upload host (Qiniu's form upload) and the files it keeps
        server.route("/", p -> {
            // The response's hash is the count of stored files written in hex, unlike Qiniu's form
            // upload, which answers with the uploaded content's etag hash; the key is sent back
            // exactly as it was given.
            uploads.put(p.getString("key"), (byte[]) p.get("file"));
            return new JSONObject().put("key", p.getString("key")).put("hash", Integer.toHexString(uploads.size()));
        });
        server.routeFiles("/qn/", p -> uploads.get(p.getString("path").substring(4)));
    }

    /** The user's profile as getUserInfo answers it. */
    public JSONObject profile(Accounts.User user) throws JSONException {
        JSONObject info = new JSONObject(user.info.toString());
        for (String key : new String[]{"head_img_big_suffix", "theme_url"}) {
            if (!info.has(key)) {
                info.put(key, "");
            }
        }
        if (!info.has("birthday")) {
            info.put("birthday", 0);
        }
        if (!info.has("qrcode_url")) {
            info.put("qrcode_url", server.url() + "/u/" + user.id);
        }
        return info;
    }

    /** A red-packet record of the user's wallet (newest first). */
    public synchronized void addWalletRecord(int userId, String walletIcon, String title, String amount, boolean income)
            throws JSONException {
        wallet.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, new JSONObject().put("wallet_icon", walletIcon)
                .put("title", title).put("amount", amount).put("income", income ? 1 : 0)
                .put("created", System.currentTimeMillis()));
    }

    /** A like from one user to another (homepage or playground); false when given before. */
    public synchronized boolean like(int from, int to) {
        return likedBy.computeIfAbsent(to, k -> new LinkedHashSet<>()).add(from);
    }

    /** How many users like the user. */
    public synchronized int likes(int userId) {
        return likedBy.getOrDefault(userId, new LinkedHashSet<>()).size();
    }

    /** Whether blocker has put target on the blacklist. */
    public synchronized boolean blacklisted(int blocker, int target) {
        return blacklist(blocker).containsKey(target);
    }

    /** The user named by user_id, or the signed-in one when none is given. */
    private Accounts.User target(JSONObject p) {
        String id = p.optString("user_id");
        if (id.isEmpty() || "0".equals(id)) {
            return server.accounts.current(p);
        }
        Accounts.User user;
        try {
            user = server.accounts.user(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            user = null;
        }
        if (user == null) {
            throw new BackendServer.ApiError(3, "用户不存在");
        }
        return user;
    }

    private JSONObject stat(JSONObject p) throws JSONException {
        Accounts.User user = target(p);
        Accounts.User me = server.accounts.current(p);
        Set<Integer> likes = likedBy.getOrDefault(user.id, new LinkedHashSet<>());
        int created = 0;
        int joined = 0;
        for (Scenes.Scene scene : server.scenes.all()) {
            created += scene.profile.optInt("user_id") == user.id ? 1 : 0;
            joined += scene.members.contains(user.id) ? 1 : 0;
        }
        return new JSONObject().put("like_num", likes.size()).put("is_like", likes.contains(me.id) ? 1 : 0)
                .put("create_scene_no", created).put("join_scene_no", joined).put("card_num", server.planes.cardsTo(user.id));
    }

    private boolean signedToday(int userId) {
        return LocalDate.now().equals(lastSign.get(userId));
    }

    private JSONObject signIn(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        if (signedToday(me.id)) {
            throw new BackendServer.ApiError(1003, "今天已经签到过了");
        }
        LocalDate today = LocalDate.now();
        int days = today.minusDays(1).equals(lastSign.get(me.id)) ? signDays.get(me.id) + 1 : 1;
        lastSign.put(me.id, today);
        signDays.put(me.id, days);
        int score = me.info.optInt("score") + SIGN_SCORE;
        int level = 1 + score / SCORE_PER_LEVEL;
        me.info.put("score", score).put("level", level);
        return new JSONObject().put("score", score).put("level", level).put("sign_days", days)
                .put("score_change", SIGN_SCORE);
    }

    private JSONObject like(JSONObject p, boolean add) {
        Accounts.User me = server.accounts.current(p);
        Accounts.User user = target(p);
        if (user.id == me.id) {
            throw new BackendServer.ApiError(1001, "不能给自己点赞");
        }
        if (add ? !like(me.id, user.id) : !likedBy.getOrDefault(user.id, new LinkedHashSet<>()).remove(me.id)) {
            throw new BackendServer.ApiError(1001, add ? "已经点过赞了" : "还没有点赞");
        }
        return new JSONObject();
    }

    private JSONObject albumList(JSONObject p) throws JSONException {
        Accounts.User user = target(p);
        List<JSONObject> photos = new ArrayList<>(albums.getOrDefault(user.id, new LinkedHashMap<>()).values());
        return new JSONObject().put("photo_list", new JSONArray(photos));
    }

    private JSONObject albumAdd(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        String url = p.optString("photo_url");
        if (url.isEmpty()) {
            throw new BackendServer.ApiError(1001, "参数错误");
        }
        url = server.fileUrl(url);
        int id = nextPhotoId++;
        JSONObject photo = new JSONObject().put("photo_id", id).put("photo_url", url).put("photo_url_org", url)
                .put("title", p.optString("title")).put("created", System.currentTimeMillis() / 1000);
        albums.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(id, photo);
        return photo;
    }

    private JSONObject albumDel(JSONObject p) {
        Accounts.User me = server.accounts.current(p);
        Map<Integer, JSONObject> album = albums.getOrDefault(me.id, new LinkedHashMap<>());
        if (album.remove(p.optInt("photo_id", -1)) == null) {
            throw new BackendServer.ApiError(1001, "照片不存在");
        }
        return new JSONObject();
    }

    private Map<Integer, Long> blacklist(int userId) {
        return blacklists.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private JSONObject blacklist(JSONObject p) throws JSONException {
        Map<Integer, Long> list = blacklist(server.accounts.current(p).id);
        if (list.isEmpty()) {
            throw new BackendServer.ApiError(3, "黑名单为空");
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<Integer, Long> entry : list.entrySet()) {
            Accounts.User user = server.accounts.user(entry.getKey());
            rows.put(new JSONObject().put("user_id", user.id).put("nickname", user.info.optString("nickname"))
                    .put("head_img", user.info.optString("head_img")).put("created", entry.getValue()));
        }
        return new JSONObject().put("list", rows).put("nextid", "0").put("nextsign", "");
    }

    private JSONObject blacklistChange(JSONObject p, boolean add) {
        Accounts.User me = server.accounts.current(p);
        Accounts.User user = server.accounts.user(p.optInt("target_user_id", -1));
        if (user == null || user.id == me.id) {
            throw new BackendServer.ApiError(1001, "参数错误");
        }
        if (add) {
            blacklist(me.id).put(user.id, System.currentTimeMillis() / 1000);
        } else if (blacklist(me.id).remove(user.id) == null) {
            throw new BackendServer.ApiError(1001, "不在黑名单中");
        }
        return new JSONObject();
    }

    /** A scene list page; errno 3 when it is empty. */
    private JSONObject sceneList(java.util.Collection<JSONObject> scenes) throws JSONException {
        if (scenes.isEmpty()) {
            throw new BackendServer.ApiError(3, "没有场景");
        }
        return new JSONObject().put("nextid", "0").put("nextsign", "").put("list", new JSONArray(scenes));
    }

    private JSONObject commonScenes(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        Accounts.User other = server.accounts.user(p.optInt("fuser_id", -1));
        if (other == null) {
            throw new BackendServer.ApiError(1001, "用户不存在");
        }
        List<JSONObject> common = new ArrayList<>();
        for (Scenes.Scene scene : server.scenes.all()) {
            if (scene.members.contains(me.id) && scene.members.contains(other.id)) {
                common.add(server.scenes.profile(scene, me));
            }
        }
        return sceneList(common);
    }

    private JSONObject uploadToken(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        String type = p.optString("upload_type", "file");
        String extension = p.optString("extension", "jpg");
        String key = type + "/" + me.id + "/" + UUID.randomUUID().toString().replace("-", "") + "." + extension;
        // an upload token in Qiniu's form: access key, signature, then the put policy in URL-safe Base64
        String policy = new JSONObject().put("scope", "ata:" + key).put("deadline", System.currentTimeMillis() / 1000 + 3600)
                .toString();
        // The middle part is a random UUID, unlike a Qiniu upload token, whose middle part is the
        // URL-safe Base64 HMAC-SHA1 of the encoded put policy under the secret key; only the
        // policy part carries real data here.
        String token = "ata:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new JSONObject().put("key", key).put("token", token)
                .put("domain", server.url() + "/qn/").put("up_host", server.url());
    }
}
