// Part of the backend stand-in (see BackendServer): the main screen's scenes nearby (from Scenes' store)
// and the unread counts of its badges, in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainScreen {

    static final int PAGE = 50;

    private final BackendServer server;
    private final Map<Integer, int[]> unread = new HashMap<>();

    MainScreen(BackendServer server) {
        this.server = server;
        server.route("/api/scene/list", this::sceneList);
        server.route("/api/msg/unread_count", p -> {
            int[] counts = counts(server.accounts.current(p).id);
            JSONObject data = new JSONObject();
            for (int kind = 1; kind <= 5; kind++) {
                data.put(String.valueOf(kind), counts[kind - 1]);
            }
            return data;
        });
    }

    /** A new scene by its owner at lng/lat (cate 0: public group scene), in the backend's scene store. */
    public JSONObject addScene(int ownerId, String title, int cate, double lng, double lat) throws JSONException {
        Scenes.Scene scene = server.scenes.add(ownerId, title, cate, lng, lat);
        return server.scenes.profile(scene, server.accounts.user(ownerId));
    }

    /** Drops a scene (its owner deleted it). */
    public void removeScene(int sceneId) {
        server.scenes.remove(sceneId);
    }

    /** Whether the user is in the scene now (entered and not left). */
    public boolean isPresent(int sceneId, int userId) {
        Scenes.Scene scene = server.scenes.scene(sceneId);
        return scene != null && scene.present.contains(userId);
    }

    /** One more unread item of a kind (1 scene, 2 friend, 3 system, 4 airport, 5 card) for the user. */
    public synchronized void addUnread(int userId, int kind) {
        counts(userId)[kind - 1]++;
    }

    private int[] counts(int userId) {
        return unread.computeIfAbsent(userId, k -> new int[5]);
    }

    /** The scenes page by page, in id order after nextid. */
    private JSONObject sceneList(JSONObject p) throws JSONException {
        Accounts.User user;
        try {
            user = server.accounts.current(p);
        } catch (BackendServer.ApiError e) {
            user = null;
        }
        int after = p.optString("nextid").isEmpty() ? 0 : Integer.parseInt(p.optString("nextid"));
        JSONArray list = new JSONArray();
        int last = after;
        List<Scenes.Scene> scenes = server.scenes.all();
        for (Scenes.Scene scene : scenes) {
            if (scene.id > after && list.length() < PAGE) {
                list.put(server.scenes.profile(scene, user));
                last = scene.id;
            }
        }
        final int end = last;
        boolean more = list.length() == PAGE && scenes.stream().anyMatch(scene -> scene.id > end);
        return new JSONObject().put("list", list).put("nextid", more ? String.valueOf(last) : "").put("nextsign", "");
    }
}
