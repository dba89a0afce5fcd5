// Part of the backend stand-in (see BackendServer): the main screen's scenes nearby, entering and leaving
// them, and the unread counts of its badges, in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MainScreen {

    static final int PAGE = 50;
    /** errno of enterSceneDetail for a scene that does not exist. */
    public static final int NO_SCENE = 2001;

    private final BackendServer server;
    private final Map<Integer, JSONObject> scenes = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> members = new HashMap<>();
    private final Map<Integer, Set<Integer>> present = new HashMap<>();
    private final Map<Integer, int[]> unread = new HashMap<>();
    private int nextId = 1;
    private long nextTid = 2000000001L;

    MainScreen(BackendServer server) {
        this.server = server;
        server.route("/api/scene/list", this::sceneList);
        server.route("/api/scene/enter", p -> {
            int user = server.accounts.current(p).id;
            int id = scene(p).getInt("Id");
            members.get(id).add(user);
            present.get(id).add(user);
            return new JSONObject().put("status", 1).put("tip", "");
        });
        server.route("/api/scene/leave", p -> {
            int user = server.accounts.current(p).id;
            present.get(scene(p).getInt("Id")).remove(user);
            return new JSONObject();
        });
        server.route("/api/scene/exit", p -> {
            int user = server.accounts.current(p).id;
            int id = scene(p).getInt("Id");
            present.get(id).remove(user);
            members.get(id).remove(user);
            return new JSONObject();
        });
        server.route("/api/msg/unread_count", p -> {
            int[] counts = counts(server.accounts.current(p).id);
            JSONObject data = new JSONObject();
            for (int kind = 1; kind <= 5; kind++) {
                data.put(String.valueOf(kind), counts[kind - 1]);
            }
            return data;
        });
    }

    /** A new scene by its owner at lng/lat (cate 0: public group scene); the owner has joined it. */
    public synchronized JSONObject addScene(int ownerId, String title, int cate, double lng, double lat)
            throws JSONException {
        int id = nextId++;
        JSONObject profile = new JSONObject().put("Id", id).put("title", title).put("brief", "").put("cate", cate)
                .put("user_id", ownerId).put("team_id", String.valueOf(nextTid))
                .put("team", new JSONObject().put("tid", String.valueOf(nextTid++)).put("owner", ownerId))
                .put("icon_url", "").put("theme_url", "").put("geo_name", "").put("attr", 0).put("hot_score", 0)
                .put("geo_coordinate", new JSONArray().put(lng).put(lat))
                .put("created", System.currentTimeMillis() / 1000);
        Accounts.User owner = server.accounts.user(ownerId);
        if (owner != null) {
            profile.put("nickname", owner.info.optString("nickname"));
        }
        scenes.put(id, profile);
        members.put(id, new HashSet<>());
        members.get(id).add(ownerId);
        present.put(id, new HashSet<>());
        return profile;
    }

    /** Drops a scene (its owner deleted it). */
    public synchronized void removeScene(int sceneId) {
        scenes.remove(sceneId);
        members.remove(sceneId);
        present.remove(sceneId);
    }

    /** The scene's profile as the user sees it (user_status for that user), or null. */
    public synchronized JSONObject profile(int sceneId, int userId) throws JSONException {
        JSONObject profile = scenes.get(sceneId);
        if (profile == null) {
            return null;
        }
        JSONObject copy = new JSONObject(profile.toString());
        return copy.put("user_status", new JSONObject().put("joined", members.get(sceneId).contains(userId) ? 1 : 0)
                .put("liked", 0).put("blocked", 0));
    }

    /** Whether the user is in the scene now (entered and not left). */
    public synchronized boolean isPresent(int sceneId, int userId) {
        Set<Integer> in = present.get(sceneId);
        return in != null && in.contains(userId);
    }

    /** One more unread item of a kind (1 scene, 2 friend, 3 system, 4 airport, 5 card) for the user. */
    public synchronized void addUnread(int userId, int kind) {
        counts(userId)[kind - 1]++;
    }

    private int[] counts(int userId) {
        return unread.computeIfAbsent(userId, k -> new int[5]);
    }

    private JSONObject scene(JSONObject p) {
        JSONObject profile = scenes.get(p.optInt("scene_id", -1));
        if (profile == null) {
            throw new BackendServer.ApiError(NO_SCENE, "场景不存在");
        }
        return profile;
    }

    /** The scenes page by page, in id order after nextid. */
    private JSONObject sceneList(JSONObject p) throws JSONException {
        int user;
        try {
            user = server.accounts.current(p).id;
        } catch (BackendServer.ApiError e) {
            user = 0;
        }
        int after = p.optString("nextid").isEmpty() ? 0 : Integer.parseInt(p.optString("nextid"));
        JSONArray list = new JSONArray();
        int last = after;
        for (int id : scenes.keySet()) {
            if (id > after && list.length() < PAGE) {
                list.put(profile(id, user));
                last = id;
            }
        }
        final int end = last;
        boolean more = list.length() == PAGE && scenes.keySet().stream().anyMatch(id -> id > end);
        return new JSONObject().put("list", list).put("nextid", more ? String.valueOf(last) : "").put("nextsign", "");
    }
}
