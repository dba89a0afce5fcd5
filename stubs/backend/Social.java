// Part of the backend stand-in (see BackendServer): friendships, friend requests, recommendations and
// contact invitations, in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Social {

    private static final int PAGE = 20;
    private static final int RECOMMEND_PAGE = 6;

    /** A friend request: from asks to; status 1 once agreed. */
    public static class Request {
        public final int id;
        public final int from;
        public final int to;
        public final String greet;
        public int status;

        Request(int id, int from, int to, String greet) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.greet = greet;
        }
    }

    private final BackendServer server;
    private final Map<Integer, Set<Integer>> friends = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<Integer, List<String>> invited = new HashMap<>();

    Social(BackendServer server) {
        this.server = server;
        server.route("/api/friend/add", p -> {
            Accounts.User me = server.accounts.current(p);
            Accounts.User other = other(p.optString("fuser_id"));
            if (other.id == me.id) {
                throw new BackendServer.ApiError(1001, "参数错误");
            }
            request(me.id, other.id, p.optString("greet"));
            return new JSONObject();
        });
        server.route("/api/friend/del", p -> {
            Accounts.User me = server.accounts.current(p);
            Accounts.User other = other(p.optString("fuser_id"));
            unfriend(me.id, other.id);
            return new JSONObject();
        });
        server.route("/api/friend/request/list", p -> requestList(server.accounts.current(p), p.optString("nextid")));
        server.route("/api/friend/request/agree", p -> {
            Accounts.User me = server.accounts.current(p);
            Request request = find(p.optString("Id"));
            if (request == null || request.to != me.id) {
                throw new BackendServer.ApiError(3, "请求不存在");
            }
            request.status = 1;
            befriend(request.from, request.to);
            return new JSONObject();
        });
        server.route("/api/friend/request/enter", p -> {
            Accounts.User me = server.accounts.current(p);
            Accounts.User sharer = other(p.optString("share_user_id"));
            JSONObject profile = new JSONObject(sharer.info.toString()).put("is_friend", isFriend(me.id, sharer.id) ? 1 : 0);
            JSONObject data = new JSONObject().put("profile", profile);
            if (sharer.id != me.id && !isFriend(me.id, sharer.id)) {
                data.put("notify", new JSONObject().put("Id", String.valueOf(request(sharer.id, me.id, "").id)));
            }
            return data;
        });
        server.route("/api/user/recommend", p -> recommend(server.accounts.current(p), p.optString("nextid")));
        server.route("/api/share/mobile", p -> {
            Accounts.User me = server.accounts.current(p);
            String mobile = p.optString("mobile_no").trim();
            if (mobile.isEmpty()) {
                throw new BackendServer.ApiError(1001, "参数错误");
            }
            invited.computeIfAbsent(me.id, k -> new ArrayList<>()).add(mobile);
            return new JSONObject();
        });
    }

    /** The friends of a user, in the order they became friends. */
    public synchronized List<Integer> friendsOf(int userId) {
        Set<Integer> set = friends.get(userId);
        return set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    public synchronized boolean isFriend(int a, int b) {
        return friendsOf(a).contains(b);
    }

    public synchronized void befriend(int a, int b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    public synchronized void unfriend(int a, int b) {
        if (friends.containsKey(a)) {
            friends.get(a).remove(b);
        }
        if (friends.containsKey(b)) {
            friends.get(b).remove(a);
        }
    }

    /** A new friend request (a repeated one replaces the greeting of the open one). */
    public synchronized Request request(int from, int to, String greet) {
        requests.removeIf(r -> r.from == from && r.to == to && r.status == 0);
        Request request = new Request(requests.isEmpty() ? 1 : requests.get(requests.size() - 1).id + 1, from, to, greet);
        requests.add(request);
        return request;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The mobile numbers a user invited. */
    public synchronized List<String> invited(int userId) {
        List<String> list = invited.get(userId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private Request find(String id) {
        for (Request request : requests) {
            if (String.valueOf(request.id).equals(id)) {
                return request;
            }
        }
        return null;
    }

    private Accounts.User other(String userId) {
        Accounts.User user = null;
        try {
            user = server.accounts.user(Integer.parseInt(userId.trim()));
        } catch (NumberFormatException e) {
            // no such user
        }
        if (user == null) {
            throw new BackendServer.ApiError(3, "用户不存在");
        }
        return user;
    }

    /** The requests to the user, newest first; nextid is the last request id shown. */
    private JSONObject requestList(Accounts.User me, String nextid) throws JSONException {
        JSONArray list = new JSONArray();
        String last = "0";
        for (int i = requests.size() - 1; i >= 0 && list.length() < PAGE; i--) {
            Request r = requests.get(i);
            if (r.to != me.id || (!nextid.isEmpty() && !"0".equals(nextid) && r.id >= Integer.parseInt(nextid))) {
                continue;
            }
            JSONObject from = server.accounts.user(r.from).info;
            list.put(new JSONObject().put("Id", String.valueOf(r.id)).put("request", new JSONObject()
                    .put("user_id", r.from).put("nickname", from.optString("nickname"))
                    .put("head_img", from.optString("head_img")).put("greet", r.greet).put("status", r.status)));
            last = String.valueOf(r.id);
        }
        return new JSONObject().put("nextid", last).put("list", list);
    }

    /** Users who are neither the user nor friends, a batch at a time; nextid is the last user id shown. */
    private JSONObject recommend(Accounts.User me, String nextid) throws JSONException {
        List<Accounts.User> candidates = new ArrayList<>();
        for (Accounts.User user : server.accounts.all()) {
            if (user.id != me.id && !isFriend(me.id, user.id)) {
                candidates.add(user);
            }
        }
        int start = 0;
        for (int i = 0; i < candidates.size(); i++) {
            if (String.valueOf(candidates.get(i).id).equals(nextid)) {
                start = i + 1;
            }
        }
        if (start >= candidates.size()) {
            start = 0;
        }
        JSONArray list = new JSONArray();
        String last = "";
        for (int i = start; i < candidates.size() && list.length() < RECOMMEND_PAGE; i++) {
            JSONObject info = candidates.get(i).info;
            list.put(new JSONObject().put("user_id", info.optInt("user_id")).put("nickname", info.optString("nickname"))
                    .put("head_img", info.optString("head_img")).put("signature", info.optString("signature")));
            last = String.valueOf(candidates.get(i).id);
        }
        return new JSONObject().put("nextid", last).put("nextsign", last.isEmpty() ? "" : "r" + last).put("list", list);
    }
}
