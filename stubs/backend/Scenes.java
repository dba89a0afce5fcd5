// Part of the backend stand-in (see BackendServer): scenes, members, favourites, announcements,
// scene messages, system notices and the friend list (of Social's friendships), in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Scenes {

    private static final int PAGE = 10;
    /** errno of a scene that does not exist (any more): one of the two ChatRoomActivity reads as gone. */
    public static final int NO_SCENE = 12010;

    /** A scene: its profile fields, members and announcements. */
    public static class Scene {
        public final int id;
        public final JSONObject profile = new JSONObject();
        public final Set<Integer> members = new LinkedHashSet<>();
        public final Set<Integer> present = new LinkedHashSet<>();
        public final Set<Integer> likers = new LinkedHashSet<>();
        public final List<JSONObject> announces = new ArrayList<>();
        /** Per member: how many announcements were read. */
        final Map<Integer, Integer> read = new LinkedHashMap<>();

        Scene(int id) {
            this.id = id;
        }

        int owner() {
            return profile.optInt("user_id");
        }
    }

    private final BackendServer server;
    private final Map<Integer, Scene> scenes = new LinkedHashMap<>();
    private final JSONArray features = new JSONArray();
    private final Map<Integer, List<JSONObject>> notices = new LinkedHashMap<>();
    private int nextId = 101;
    private int nextAnnounce = 1;

    Scenes(BackendServer server) {
        this.server = server;
        try {
            feature("1", "聊天", "群聊场景");
            feature("2", "相册", "大家的照片墙");
            feature("3", "游戏", "在场景里一起玩");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.route("/api/scene/feature", p -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = new JSONObject(features.getJSONObject(i).toString());
                String id = feature.getString("feature_id");
                list.put(feature.put("icon", server.url() + "/img/feature" + id + ".png")
                        .put("poster", server.url() + "/img/poster" + id + ".png"));
            }
            return new JSONObject().put("nextid", 0).put("nextsign", "").put("list", list);
        });
        // the features' pictures: /img/featureN.png (green icon) and /img/posterN.png (purple poster)
        server.routeFiles("/img/", p -> {
            String name = p.getString("path").substring("/img/".length());
            for (int i = 0; i < features.length(); i++) {
                String id = features.getJSONObject(i).getString("feature_id");
                if (name.equals("feature" + id + ".png") || name.equals("poster" + id + ".png")) {
                    return Tools.png(name.startsWith("feature") ? 0x4CAF50 : 0x7E57C2);
                }
            }
            throw new BackendServer.ApiError(404, "no such file");
        });
        server.route("/api/scene/create", this::create);
        server.route("/api/scene/detail", p -> new JSONObject().put("profile", detail(p)));
        server.route("/api/scene/update_bg", this::update);
        server.route("/api/scene/update_avatar", this::update);
        server.route("/api/scene/delete", p -> {
            Scene scene = owned(p);
            scenes.remove(scene.id);
            return new JSONObject();
        });
        server.route("/api/scene/favorite", p -> {
            Accounts.User me = server.accounts.current(p);
            Scene scene = scene(p.optString("scene_id"));
            if ("0".equals(p.optString("act"))) {
                scene.likers.add(me.id);
            } else {
                scene.likers.remove(me.id);
            }
            return new JSONObject();
        });
        server.route("/api/scene/enter", p -> {
            Accounts.User me = server.accounts.current(p);
            Scene scene = scene(p.optString("scene_id"));
            scene.members.add(me.id);
            scene.present.add(me.id);
            return new JSONObject().put("status", 0).put("tip", "").put("profile", profile(scene, me));
        });
        server.route("/api/scene/leave", p -> {
            scene(p.optString("scene_id")).present.remove(server.accounts.current(p).id);
            return new JSONObject();
        });
        server.route("/api/scene/exit", p -> {
            Accounts.User me = server.accounts.current(p);
            Scene scene = scene(p.optString("scene_id"));
            scene.members.remove(me.id);
            scene.present.remove(me.id);
            return new JSONObject();
        });
        server.route("/api/scene/enter_private", p -> {
            Accounts.User me = server.accounts.current(p);
            Accounts.User other = server.accounts.user(p.optInt("fuser_id", -1));
            if (other == null || other.id == me.id) {
                throw new BackendServer.ApiError(1001, "参数错误");
            }
            Scene scene = privateScene(me, other);
            scene.present.add(me.id);
            return new JSONObject().put("profile", profile(scene, me));
        });
        server.route("/api/user/scene/built", p -> userScenes(p, 0));
        server.route("/api/user/scene/joined", p -> userScenes(p, 1));
        server.route("/api/user/scene/favorite", p -> userScenes(p, 2));
        server.route("/api/scene/hot", this::hot);
        server.route("/api/user/scene", p -> {
            Accounts.User me = server.accounts.current(p);
            String keyword = p.optString("keyword");
            int kind = p.optInt("type", 2) - 1;
            JSONArray list = new JSONArray();
            for (Scene scene : scenes.values()) {
                if (mine(scene, me.id, kind)
                        && (scene.profile.optString("title").contains(keyword) || String.valueOf(scene.id).equals(keyword))) {
                    list.put(profile(scene, me));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.route("/api/friend/all", p -> members(p, false));
        server.route("/api/friend/online", p -> members(p, true));
        server.route("/api/scene/member_search", p -> {
            Scene scene = scene(p.optString("scene_id"));
            JSONArray list = new JSONArray();
            for (int id : scene.members) {
                JSONObject member = member(id);
                if (member.optString("nickname").contains(p.optString("keyword"))) {
                    list.put(member);
                }
            }
            return new JSONObject().put("nextid", "").put("nextsign", "").put("list", list);
        });
        server.route("/api/scene/announce/list", this::announces);
        server.route("/api/scene/announce/add", this::announce);
        server.route("/api/scene/confirm_invite", p -> {
            server.accounts.current(p);
            for (Scene scene : scenes.values()) {
                for (JSONObject row : scene.announces) {
                    if (row.optString("Id").equals(p.optString("Id"))) {
                        row.getJSONObject("record").getJSONObject("notify").put("status", 1);
                        return new JSONObject();
                    }
                }
            }
            throw new BackendServer.ApiError(1001, "参数错误");
        });
        server.route("/api/scene/messages", this::messages);
        server.route("/api/msg/system_notify", p -> {
            List<JSONObject> mine = notices.getOrDefault(server.accounts.current(p).id, new ArrayList<>());
            JSONArray list = new JSONArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                list.put(mine.get(i));
            }
            return new JSONObject().put("nextid", "").put("list", list);
        });
        server.route("/api/friend/list", this::friendList);
        server.route("/api/user/feedback/close", p -> new JSONObject());
    }

    private void feature(String id, String title, String description) throws JSONException {
        features.put(new JSONObject().put("feature_id", id).put("title", title).put("description", description)
                .put("theme_url", "")
                .put("created", System.currentTimeMillis() / 1000));
    }

    public synchronized Scene scene(int id) {
        return scenes.get(id);
    }

    public synchronized List<Scene> all() {
        return new ArrayList<>(scenes.values());
    }

    /** A new scene by its owner at lng/lat (cate 0: public group scene); the owner has joined it. */
    public synchronized Scene add(int ownerId, String title, int cate, double lng, double lat) throws JSONException {
        Scene scene = new Scene(nextId++);
        String tid = String.valueOf(2000000000L + scene.id);
        scene.profile.put("Id", scene.id).put("title", title).put("brief", "").put("cate", cate)
                .put("user_id", ownerId).put("team_id", tid).put("team", new JSONObject().put("tid", tid).put("owner", ownerId))
                .put("icon_url", "").put("theme_url", "").put("geo_name", "").put("attr", 0).put("status", 0)
                .put("geo_coordinate", new JSONArray().put(lng).put(lat)).put("created", System.currentTimeMillis() / 1000);
        scene.members.add(ownerId);
        scenes.put(scene.id, scene);
        return scene;
    }

    /** Drops a scene (its owner deleted it). */
    public synchronized void remove(int sceneId) {
        scenes.remove(sceneId);
    }

    /** Adds a system notice for a user; jump is a JumpHelper object. */
    public synchronized void notice(int userId, String title, String content, JSONObject jump) throws JSONException {
        JSONObject notify = new JSONObject().put("type", 2).put("title", title).put("content", content)
                .put("theme_url", "").put("jump", jump);
        List<JSONObject> mine = notices.computeIfAbsent(userId, k -> new ArrayList<>());
        mine.add(new JSONObject().put("Id", String.valueOf(mine.size() + 1)).put("created", System.currentTimeMillis() / 1000)
                .put("record", new JSONObject().put("type", 1).put("notify", notify)));
    }

    /**
     * An invite row in a scene's announcements, as the server writes it when a member invites someone
     * (type 5 to a scene, 9 to a game; text may hold {} for the inviter's name); jump is a JumpHelper
     * object, ext the invite's setup.
     */
    public synchronized JSONObject invite(int sceneId, int inviterId, int type, String text, JSONObject jump,
                                          JSONObject ext) throws JSONException {
        Scene scene = scene(String.valueOf(sceneId));
        Accounts.User inviter = server.accounts.user(inviterId);
        JSONObject notify = new JSONObject().put("type", 1).put("user_id", inviterId)
                .put("nickname", inviter.info.optString("nickname")).put("content", text).put("title", text)
                .put("display_title", "").put("theme_url", "").put("jump", jump).put("ext", ext).put("status", 0)
                .put("need_auth", 0).put("target", "");
        JSONObject row = new JSONObject().put("Id", String.valueOf(nextAnnounce++)).put("created", System.currentTimeMillis())
                .put("record", new JSONObject().put("type", type).put("notify", notify));
        scene.announces.add(row);
        return row;
    }

    /** The scene of a scene_id parameter; errno NO_SCENE when there is none. */
    Scene scene(String id) {
        Scene scene;
        try {
            scene = scenes.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            scene = null;
        }
        if (scene == null) {
            throw new BackendServer.ApiError(NO_SCENE, "场景不存在");
        }
        return scene;
    }

    /** The two users' private scene (cate 1, team "a|b"), made by the first to enter it. */
    private synchronized Scene privateScene(Accounts.User me, Accounts.User other) throws JSONException {
        for (Scene scene : scenes.values()) {
            if (scene.profile.optInt("cate") == 1 && scene.members.contains(me.id) && scene.members.contains(other.id)) {
                return scene;
            }
        }
        Scene scene = add(me.id, me.info.optString("nickname") + "&" + other.info.optString("nickname"), 1, 0, 0);
        String tid = me.id + "|" + other.id;
        scene.profile.put("team_id", tid).put("team", new JSONObject().put("tid", tid).put("owner", me.id));
        scene.members.add(other.id);
        return scene;
    }

    private Scene owned(JSONObject p) {
        Scene scene = scene(p.optString("scene_id"));
        if (scene.owner() != server.accounts.current(p).id) {
            throw new BackendServer.ApiError(12003, "没有权限");
        }
        return scene;
    }

    /** The scene's profile as the given user sees it. */
    JSONObject profile(Scene scene, Accounts.User viewer) throws JSONException {
        JSONObject profile = new JSONObject(scene.profile.toString());
        Accounts.User owner = server.accounts.user(scene.owner());
        profile.put("nickname", owner == null ? "" : owner.info.optString("nickname"));
        profile.put("user_no", scene.members.size());
        profile.put("hot_score", Math.min(100, scene.members.size() * 10 + scene.likers.size() * 10));
        int id = viewer == null ? 0 : viewer.id;
        profile.put("user_status", new JSONObject().put("joined", scene.members.contains(id) ? 1 : 0)
                .put("liked", scene.likers.contains(id) ? 1 : 0).put("blocked", 0));
        return profile;
    }

    private Accounts.User viewer(JSONObject p) {
        try {
            return server.accounts.current(p);
        } catch (BackendServer.ApiError e) {
            return null;
        }
    }

    private JSONObject create(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        String title = p.optString("title").trim();
        if (title.length() < 2 || title.length() > 20 || p.optString("feature_id").isEmpty()) {
            throw new BackendServer.ApiError(12001, "创建失败");
        }
        JSONArray coordinate = new JSONArray();
        for (String part : p.optString("geo_coordinate").split(",")) {
            if (!part.trim().isEmpty()) {
                coordinate.put(Double.parseDouble(part.trim()));
            }
        }
        Scene scene = add(me.id, title, 0, 0, 0);
        String icon = p.optString("icon_url");
        scene.profile.put("brief", p.optString("brief"))
                .put("icon_url", server.fileUrl(icon))
                .put("geo_name", p.optString("geo_name"))
                .put("geo_name_alias", p.optString("geo_name_alias")).put("geo_coordinate", coordinate)
                .put("bind_geo", p.optInt("bind_geo")).put("feature_id", p.optString("feature_id"))
                .put("ext", p.optString("ext", "{}")).put("layer", 0);
        notice(me.id, "场景创建成功", "你创建了场景「" + title + "」", new JSONObject().put("page", "go_scene_notify")
                .put("scene_id", String.valueOf(scene.id)));
        return new JSONObject().put("profile", profile(scene, me));
    }

    private JSONObject detail(JSONObject p) throws JSONException {
        Accounts.User viewer = viewer(p);
        String id = p.optString("scene_id");
        if (id.isEmpty()) {
            for (Scene scene : scenes.values()) {
                if (String.valueOf(scene.owner()).equals(p.optString("user_id"))) {
                    return profile(scene, viewer);
                }
            }
        }
        return profile(scene(id), viewer);
    }

    private JSONObject update(JSONObject p) throws JSONException {
        Scene scene = owned(p);
        JSONObject changed = new JSONObject();
        for (String key : new String[]{"theme_url", "icon_url", "title", "brief"}) {
            if (p.has(key)) {
                String value = key.endsWith("_url") ? server.fileUrl(p.getString(key)) : p.getString(key);
                scene.profile.put(key, value);
                changed.put(key, value);
            }
        }
        return changed;
    }

    /** kind 0 built, 1 joined, 2 favourite; nextid is the offset of the page. */
    private JSONObject userScenes(JSONObject p, int kind) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        int user = p.optString("user_id").isEmpty() ? me.id : Integer.parseInt(p.optString("user_id"));
        List<Scene> found = new ArrayList<>();
        for (Scene scene : scenes.values()) {
            if (mine(scene, user, kind)) {
                found.add(scene);
            }
        }
        return page(found, p.optString("nextid"), me);
    }

    private static boolean mine(Scene scene, int user, int kind) {
        return kind == 0 ? scene.owner() == user : kind == 1 ? scene.members.contains(user) : scene.likers.contains(user);
    }

    private JSONObject page(List<Scene> found, String nextid, Accounts.User me) throws JSONException {
        int from = nextid.isEmpty() ? 0 : Integer.parseInt(nextid);
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + PAGE); i++) {
            list.put(profile(found.get(i), me));
        }
        return new JSONObject().put("nextid", String.valueOf(from + list.length())).put("nextsign", "").put("list", list);
    }

    /** Scenes by members and favourites, a page at a time, from the start again after the last. */
    private JSONObject hot(JSONObject p) throws JSONException {
        List<Scene> found = new ArrayList<>(scenes.values());
        found.sort((a, b) -> (b.members.size() + b.likers.size()) - (a.members.size() + a.likers.size()));
        String nextid = p.optString("nextid");
        if (nextid.isEmpty() || Integer.parseInt(nextid) >= found.size()) {
            nextid = "";
        }
        return page(found, nextid, viewer(p));
    }

    private JSONObject member(int id) throws JSONException {
        Accounts.User user = server.accounts.user(id);
        String nickname = user == null ? "" : user.info.optString("nickname");
        return new JSONObject().put("user_id", id).put("nickname", nickname)
                .put("head_img", user == null ? "" : user.info.optString("head_img")).put("initial_id", String.valueOf(id));
    }

    /** The members besides the creator, who comes apart as "creater". */
    private JSONObject members(JSONObject p, boolean online) throws JSONException {
        Scene scene = scene(p.optString("scene_id"));
        JSONArray list = new JSONArray();
        for (int id : online ? scene.present : scene.members) {
            if (id != scene.owner()) {
                list.put(member(id));
            }
        }
        return new JSONObject().put("nextid", "").put("nextsign", "").put("creater", member(scene.owner())).put("list", list);
    }

    /** Newest page when nextid is empty, else the page before nextid; oldest first; marks them read. */
    private JSONObject announces(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        Scene scene = scene(p.optString("scene_id"));
        int end = p.optString("nextid").isEmpty() ? scene.announces.size() : Integer.parseInt(p.optString("nextid"));
        int start = Math.max(0, end - PAGE);
        JSONArray list = new JSONArray();
        for (int i = start; i < end; i++) {
            list.put(scene.announces.get(i));
        }
        if (scene.members.contains(me.id)) {
            scene.read.put(me.id, scene.announces.size());
        }
        return new JSONObject().put("nextid", String.valueOf(start)).put("list", list);
    }

    private JSONObject announce(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        Scene scene = owned(p);
        String content = p.optString("content");
        if (content.trim().length() < 10) {
            throw new BackendServer.ApiError(1001, "参数错误");
        }
        JSONObject notify = new JSONObject().put("type", 1).put("user_id", me.id)
                .put("nickname", me.info.optString("nickname")).put("content", content).put("title", "")
                .put("display_title", "").put("theme_url", "").put("status", 0).put("need_auth", 0).put("target", "");
        JSONObject row = new JSONObject().put("Id", String.valueOf(nextAnnounce++)).put("created", System.currentTimeMillis())
                .put("record", new JSONObject().put("type", 1).put("notify", notify));
        scene.announces.add(row);
        scene.read.put(me.id, scene.announces.size());
        return row;
    }

    private JSONObject messages(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        String current = p.optString("sticker_scene_id");
        JSONArray list = new JSONArray();
        for (Scene scene : scenes.values()) {
            if (!scene.members.contains(me.id)) {
                continue;
            }
            boolean sticker = String.valueOf(scene.id).equals(current);
            int unread = scene.announces.size() - scene.read.getOrDefault(me.id, 0);
            JSONObject last = scene.announces.isEmpty() ? null : scene.announces.get(scene.announces.size() - 1);
            JSONObject msg = new JSONObject().put("unread", unread)
                    .put("created", last == null ? scene.profile.optLong("created") * 1000 : last.optLong("created"))
                    .put("tip", last == null ? "" : last.getJSONObject("record").getJSONObject("notify").optString("content"));
            JSONObject row = new JSONObject().put("Id", scene.id).put("title", scene.profile.optString("title"))
                    .put("cate", scene.profile.optInt("cate")).put("icon_url", scene.profile.optString("icon_url"))
                    .put("user_id", scene.owner()).put("team_id", scene.profile.optString("team_id"))
                    .put("is_sticker", sticker ? 1 : 0).put("msg", msg);
            if (sticker) {
                JSONArray moved = new JSONArray().put(row);
                for (int i = 0; i < list.length(); i++) {
                    moved.put(list.get(i));
                }
                list = moved;
            } else {
                list.put(row);
            }
        }
        return new JSONObject().put("list", list);
    }

    /** The friends of the signed-in user a page at a time; asking past the last page fails. */
    private JSONObject friendList(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        List<Integer> mine = server.social.friendsOf(me.id);
        int from = p.optString("nextid").isEmpty() ? 0 : Integer.parseInt(p.optString("nextid"));
        if (from > 0 && from >= mine.size()) {
            throw new BackendServer.ApiError(3, "没有更多了");
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(mine.size(), from + PAGE); i++) {
            Accounts.User user = server.accounts.user(mine.get(i));
            String nickname = user.info.optString("nickname");
            list.put(new JSONObject().put("Id", String.valueOf(user.id)).put("user_id", user.id).put("nickname", nickname)
                    .put("head_img", user.info.optString("head_img")).put("initial", initial(nickname)).put("status", 0));
        }
        return new JSONObject().put("nextid", String.valueOf(from + list.length())).put("nextsign", "").put("list", list);
    }

    private static String initial(String nickname) {
        char c = nickname.isEmpty() ? '#' : Character.toUpperCase(nickname.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
