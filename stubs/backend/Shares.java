// Part of the backend stand-in (see BackendServer): the share data (SHARE) recorded per user, and the small
// HTML pages the in-app web page loads.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Shares {

    private final BackendServer server;
    private final Map<Integer, List<JSONObject>> shared = new HashMap<>();

    Shares(BackendServer server) {
        this.server = server;
        server.route("/api/share", this::share);
    }

    /** What a user asked to share, oldest first. */
    public synchronized List<JSONObject> of(int userId) {
        List<JSONObject> list = shared.get(userId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private synchronized JSONObject share(JSONObject p) throws JSONException {
        Accounts.User user = server.accounts.current(p);
        String act = p.optString("act");
        String base = server.url();
        String nickname = user.info.optString("nickname");
        JSONObject data = new JSONObject();
        JSONObject jump;
        // the web page's sheet posts only act=share_web to share to a friend: the sharer's app card
        if ("app_share".equals(act) || "share_web".equals(act)) {
            data.put("share_title", nickname + "邀请你加入ATA")
                    .put("share_desc", "来ATA认识新朋友")
                    .put("share_url", base + "/s/app?from=" + user.id);
            jump = new JSONObject().put("page", "go_user_home").put("user_id", String.valueOf(user.id));
        } else if ("scene_share".equals(act)) {
            String sceneId = p.optString("scene_id");
            if (sceneId.isEmpty()) {
                throw new BackendServer.ApiError(1001, "参数错误");
            }
            data.put("share_title", nickname + "分享了一个场景")
                    .put("share_desc", "快来场景里看看")
                    .put("share_url", base + "/s/scene/" + sceneId + "?from=" + user.id);
            jump = new JSONObject().put("page", "go_scene").put("scene_id", sceneId);
        } else if ("friend_request_share".equals(act)) {
            // the invite link opens the app on the sharer's friend request (JumpHelper's friend_request_agree)
            data.put("share_title", nickname + "想加你为好友")
                    .put("share_desc", "在ATA接受邀请，成为好友");
            jump = new JSONObject().put("page", "friend_request_agree").put("share_user_id", String.valueOf(user.id))
                    .put("share_id", String.valueOf(of(user.id).size() + 1));
            data.put("share_url", "ata://open?jump=" + URLEncoder.encode(jump.toString(), StandardCharsets.UTF_8));
        } else {
            throw new BackendServer.ApiError(1001, "参数错误");
        }
        data.put("share_img", base + "/s/icon.png");
        data.put("udmsg", new JSONObject()
                .put("icon", data.getString("share_img"))
                .put("title", data.getString("share_title"))
                .put("desc", data.getString("share_desc"))
                .put("foot", new JSONArray().put(new JSONObject().put("text", "ATA")))
                .put("jump", jump));
        shared.computeIfAbsent(user.id, k -> new ArrayList<>()).add(new JSONObject(data.toString()).put("act", act));
        return data;
    }

    /** Serves an HTML page at the returned URL. */
    public String page(String name, String html) {
        server.route("/page/" + name, p -> html);
        return server.url() + "/page/" + name;
    }
}
