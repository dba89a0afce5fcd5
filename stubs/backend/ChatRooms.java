// Part of the backend stand-in (see BackendServer): a scene's chat room header, the avatars of its members
// and how many are in the scene now (from Scenes' members and present users).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRooms {

    private static final int ICONS = 8;

    ChatRooms(BackendServer server) {
        server.route("/api/scene/member_icons", p -> {
            server.accounts.current(p);
            Scenes.Scene scene = server.scenes.scene(p.optString("scene_id"));
            JSONArray list = new JSONArray();
            for (int id : scene.members) {
                Accounts.User user = server.accounts.user(id);
                if (user != null && list.length() < ICONS) {
                    list.put(new JSONObject().put("user_id", id).put("head_img", user.info.optString("head_img")));
                }
            }
            return new JSONObject().put("list", list).put("online_no", scene.present.size());
        });
    }
}
