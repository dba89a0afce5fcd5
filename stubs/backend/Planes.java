// Part of the backend stand-in (see BackendServer): paper planes and their replies, the daily catches,
// playground cards (likes are kept by Profiles), and red packets (an order is confirmed only after a payment, which no
// host here makes).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Planes {

    public static final int DAILY_CATCHES = 10;
    private static final int PAGE = 10;

    /** A thrown plane, its receivers and the messages of its threads. */
    public static class Plane {
        public final int id;
        public final String passkey = UUID.randomUUID().toString().substring(0, 8);
        public final int from;
        public final String content;
        public final int theme;
        public final long created = System.currentTimeMillis();
        public final List<Integer> receivers = new ArrayList<>();
        public final List<JSONObject> msgs = new ArrayList<>();
        public final Set<Integer> caught = new HashSet<>();

        Plane(int id, int from, String content, int theme) {
            this.id = id;
            this.from = from;
            this.content = content;
            this.theme = theme;
        }
    }

    /** A red packet order: it stays unpaid until a payment arrives. */
    public static class RedPack {
        public final int id;
        public final String passkey = UUID.randomUUID().toString().substring(0, 8);
        public final int from;
        public final int type;
        /** The friend a friend packet is for, else -1. */
        public final int to;
        public final String amount;
        public final int count;
        public boolean paid;
        public final List<Integer> openedBy = new ArrayList<>();

        RedPack(int id, int from, int type, int to, String amount, int count) {
            this.id = id;
            this.from = from;
            this.type = type;
            this.to = to;
            this.amount = amount;
            this.count = count;
        }
    }

    private final BackendServer server;
    public final Map<Integer, Plane> planes = new LinkedHashMap<>();
    /** Per user: the planes in the inbox (fmsg_id → read). */
    private final Map<Integer, Map<Integer, Boolean>> inbox = new HashMap<>();
    private final Map<Integer, Integer> catches = new HashMap<>();
    /** Cards by chat id ("low@high" user ids), oldest first. */
    public final Map<String, List<JSONObject>> cards = new LinkedHashMap<>();
    private final Map<Integer, double[]> locations = new HashMap<>();
    private final Set<Integer> alipayBound = new HashSet<>();
    public final Map<Integer, RedPack> redPacks = new LinkedHashMap<>();
    private int nextId = 1;

    Planes(BackendServer server) {
        this.server = server;
        server.route("/api/plane/airport", this::airport);
        server.route("/api/plane/reply", this::reply);
        server.route("/api/plane/read", this::read);
        server.route("/api/plane/list", this::list);
        server.route("/api/plane/map", this::map);
        server.route("/api/card/daily_like", this::dailyLike);
        server.route("/api/user/nearby", this::nearby);
        server.route("/api/card/send", this::sendCard);
        server.route("/api/card/reply", this::replyCard);
        server.route("/api/card/list", this::cardList);
        server.route("/api/card/detail", this::cardDetail);
        server.route("/api/redpack/send", this::sendRedPack);
        server.route("/api/redpack/confirm_plane", this::confirm);
        server.route("/api/redpack/confirm_scene", this::confirm);
        server.route("/api/redpack/send_plane", this::sendPlaneRedPack);
        server.route("/api/redpack/open_plane", this::open);
        server.route("/api/redpack/open_scene", this::open);
        server.route("/api/redpack/bind_alipay", this::bind);
    }

    public synchronized int catchesLeft(int userId) {
        Integer n = catches.get(userId);
        return n == null ? DAILY_CATCHES : n;
    }

    /**
     * A catch as the engine answers it (plane_s): errno 13001 when no catch is left, else the
     * newest plane of another user not yet caught by this one, or no chat_id when none flies.
     */
    public synchronized JSONObject catchPlane(int userId) throws JSONException {
        int left = catchesLeft(userId);
        if (left <= 0) {
            return new JSONObject().put("errno", 13001).put("catch_num", 0);
        }
        catches.put(userId, left - 1);
        List<Plane> flying = new ArrayList<>(planes.values());
        for (int i = flying.size() - 1; i >= 0; i--) {
            Plane plane = flying.get(i);
            if (plane.from != userId && plane.caught.add(userId)) {
                box(userId).put(plane.id, true);
                return planeBean(plane, userId).put("catch_num", left - 1);
            }
        }
        return new JSONObject().put("errno", 0).put("catch_num", left - 1);
    }

    /** A received plane as the engine hands it over (plane_a / plane_s). */
    public synchronized JSONObject planeBean(Plane plane, int userId) throws JSONException {
        JSONObject author = server.accounts.user(plane.from).info;
        return new JSONObject().put("errno", 0).put("fmsg_id", String.valueOf(plane.id))
                .put("chat_id", chatId(plane, userId)).put("user_id", String.valueOf(plane.from))
                .put("nickname", author.optString("nickname")).put("head_img", author.optString("head_img"))
                .put("sex", String.valueOf(author.optInt("sex"))).put("content", plane.content)
                .put("theme_id", String.valueOf(plane.theme)).put("postmark_id", "")
                .put("msg", "捕获了{" + author.optString("nickname") + "}的纸飞机");
    }

    private static String chatId(Plane plane, int userId) {
        return plane.id + "@" + userId;
    }

    private Map<Integer, Boolean> box(int userId) {
        return inbox.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private JSONObject airport(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        int unread = 0;
        for (Boolean read : box(me.id).values()) {
            if (!read) {
                unread++;
            }
        }
        return new JSONObject().put("user_num", server.accounts.all().size() - 1)
                .put("catch_num", catchesLeft(me.id)).put("receive_num", unread);
    }

    private JSONObject msg(Accounts.User user, Plane plane, String chatId, String content, int theme) throws JSONException {
        return new JSONObject().put("user_id", user.id).put("nickname", user.info.optString("nickname"))
                .put("head_img", user.info.optString("head_img")).put("postmark_id", theme)
                .put("fmsg_id", String.valueOf(plane.id)).put("chat_id", chatId).put("content", content)
                .put("longitude", "116.40").put("latitude", "39.90").put("created", System.currentTimeMillis());
    }

    /** A new plane (no toid/to_user_id), a reply to a received plane (toid, chat_id) or a one-to-one reply. */
    private JSONObject reply(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        String content = p.optString("content").trim();
        if (content.length() < 4) {
            throw new BackendServer.ApiError(1001, "内容不能少于4个字");
        }
        int theme = p.optInt("theme_id");
        List<Integer> receivers = new ArrayList<>();
        Plane plane;
        String chatId = p.optString("chat_id");
        if (!p.optString("toid").isEmpty() || !p.optString("to_user_id").isEmpty()) {
            String toid = p.optString("toid").isEmpty() ? chatId.split("@")[0] : p.optString("toid");
            plane = toid.matches("\\d+") ? planes.get(Integer.parseInt(toid)) : null;
            if (plane == null) {
                throw new BackendServer.ApiError(1001, "纸飞机不存在");
            }
            int to = p.has("to_user_id") ? p.optInt("to_user_id") : plane.from;
            chatId = replyPlane(me, plane, to, content, theme);
            receivers.add(to);
        } else {
            plane = throwPlane(me, content, theme);
            receivers.addAll(plane.receivers);
        }
        JSONArray list = new JSONArray();
        for (int id : receivers) {
            JSONObject info = server.accounts.user(id).info;
            list.put(new JSONObject().put("user_id", String.valueOf(id)).put("nickname", info.optString("nickname"))
                    .put("head_img", info.optString("head_img")));
        }
        return new JSONObject().put("fmsg_id", String.valueOf(plane.id)).put("passkey", plane.passkey)
                .put("chat_id", chatId).put("theme_id", theme).put("catch_num", catchesLeft(me.id))
                .put("receivers_count", receivers.size()).put("receivers", list).put("tip", "发送成功")
                .put("msg", "你的纸飞机飞到了{" + receivers.size() + "}个人手中")
                .put("receivers_tip", receivers.isEmpty() ? "附近还没有人" : "收到的人");
    }

    /** A new plane: it lands with the 3 newest other users, and a throw gives the thrower one more catch. */
    public synchronized Plane throwPlane(Accounts.User me, String content, int theme) throws JSONException {
        Plane plane = new Plane(nextId++, me.id, content, theme);
        planes.put(plane.id, plane);
        plane.msgs.add(msg(me, plane, "", content, theme));
        List<Accounts.User> users = server.accounts.all();
        for (int i = users.size() - 1; i >= 0 && plane.receivers.size() < 3; i--) {
            if (users.get(i).id != me.id) {
                plane.receivers.add(users.get(i).id);
                box(users.get(i).id).put(plane.id, false);
            }
        }
        box(me.id).put(plane.id, true);
        catches.put(me.id, catchesLeft(me.id) + 1);
        return plane;
    }

    /** A reply in the thread of a plane's author and one other user; it lands in the addressee's inbox. */
    public synchronized String replyPlane(Accounts.User me, Plane plane, int to, String content, int theme) throws JSONException {
        String chat = chatId(plane, me.id == plane.from ? to : me.id);
        box(to).put(plane.id, false);
        box(me.id).put(plane.id, true);
        plane.msgs.add(msg(me, plane, chat, content, theme));
        return chat;
    }

    private JSONObject read(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        box(me.id).replace(p.optInt("fmsg_id"), true);
        return new JSONObject();
    }

    private JSONObject list(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        List<Integer> ids = new ArrayList<>(box(me.id).keySet());
        int from = p.optString("nextid").isEmpty() ? 0 : Integer.parseInt(p.optString("nextid"));
        if (from >= ids.size()) {
            throw new BackendServer.ApiError(3, "没有更多内容");
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + PAGE); i++) {
            Plane plane = planes.get(ids.get(i));
            JSONObject author = server.accounts.user(plane.from).info;
            int unread = 0;
            for (JSONObject msg : plane.msgs) {
                if (!box(me.id).get(plane.id) && msg.optInt("user_id") != me.id) {
                    unread++;
                }
            }
            list.put(new JSONObject().put("fmsg_id", String.valueOf(plane.id)).put("passkey", plane.passkey)
                    .put("is_read", box(me.id).get(plane.id) ? 1 : 0).put("chat_id", chatId(plane, me.id))
                    .put("created", plane.created).put("type", 1).put("title", author.optString("nickname"))
                    .put("content", plane.msgs.get(plane.msgs.size() - 1).optString("content"))
                    .put("theme_id", plane.theme).put("msg_num", unread).put("user_id", plane.from)
                    .put("user", new JSONObject().put("user_id", plane.from).put("Id", plane.from)
                            .put("user_name", author.optString("nickname")).put("head_img", author.optString("head_img"))));
        }
        int next = from + PAGE;
        return new JSONObject().put("nextid", String.valueOf(next)).put("list", list);
    }

    private JSONObject map(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        Plane plane = planes.get(p.optInt("fmsg_id"));
        if (plane == null || !plane.passkey.equals(p.optString("passkey"))) {
            throw new BackendServer.ApiError(1001, "纸飞机不存在");
        }
        JSONObject author = server.accounts.user(plane.from).info;
        JSONArray notify = new JSONArray();
        for (int id : plane.receivers) {
            JSONObject info = server.accounts.user(id).info;
            notify.put(new JSONObject().put("user_id", id).put("nickname", info.optString("nickname"))
                    .put("head_img", info.optString("head_img")).put("chat_id", chatId(plane, id))
                    .put("longitude", String.valueOf(116.40 + 0.01 * notify.length()))
                    .put("latitude", String.valueOf(39.90 + 0.01 * notify.length())));
        }
        return new JSONObject().put("fmessage", new JSONObject().put("user_id", plane.from)
                        .put("nickname", author.optString("nickname")).put("head_img", author.optString("head_img"))
                        .put("fmsg_id", String.valueOf(plane.id))
                        .put("chat_id", me.id == plane.from ? String.valueOf(plane.id) : chatId(plane, me.id))
                        .put("longitude", "116.40").put("latitude", "39.90"))
                .put("msgList", new JSONArray(plane.msgs)).put("notifyList", notify);
    }

    // Playground: cards

    private static String cardChat(int a, int b) {
        return Math.min(a, b) + "@" + Math.max(a, b);
    }

    public synchronized int cardsTo(int userId) {
        int n = 0;
        for (List<JSONObject> thread : cards.values()) {
            for (JSONObject card : thread) {
                if (card.optInt("to") == userId) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Where a user's device last reported itself (longitude, latitude). */
    public synchronized void locate(int userId, double lng, double lat) {
        locations.put(userId, new double[]{lng, lat});
    }

    /**
     * Users with a location, nearest first: the 3 most liked (likes above 0) in rank_list with rank
     * 1..3, the others in pages of list (nextid = offset).
     */
    private JSONObject nearby(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        double[] here = locations.get(me.id);
        List<Accounts.User> users = new ArrayList<>();
        for (Accounts.User user : server.accounts.all()) {
            if (user.id != me.id && locations.containsKey(user.id) && here != null) {
                users.add(user);
            }
        }
        users.sort((a, b) -> Double.compare(distance(here, locations.get(a.id)), distance(here, locations.get(b.id))));
        List<Accounts.User> ranked = new ArrayList<>(users);
        ranked.removeIf(u -> server.profiles.likes(u.id) == 0);
        ranked.sort((a, b) -> server.profiles.likes(b.id) - server.profiles.likes(a.id));
        ranked = ranked.subList(0, Math.min(3, ranked.size()));
        users.removeAll(ranked);
        JSONArray rankList = new JSONArray();
        for (Accounts.User user : ranked) {
            rankList.put(nearbyRow(user).put("rank", rankList.length() + 1));
        }
        int from = p.optString("nextid").isEmpty() ? 0 : Integer.parseInt(p.optString("nextid"));
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(users.size(), from + PAGE); i++) {
            list.put(nearbyRow(users.get(i)));
        }
        String next = String.valueOf(Math.min(users.size(), from + PAGE));
        return new JSONObject().put("nextid", next).put("nextsign", next).put("list", list)
                .put("rank_list", from == 0 ? rankList : new JSONArray());
    }

    private JSONObject nearbyRow(Accounts.User user) throws JSONException {
        double[] at = locations.get(user.id);
        return new JSONObject().put("user_id", String.valueOf(user.id)).put("nickname", user.info.optString("nickname"))
                .put("head_img", user.info.optString("head_img")).put("sex", user.info.optInt("sex"))
                .put("signature", user.info.optString("signature")).put("card_num", cardsTo(user.id))
                .put("like_num", server.profiles.likes(user.id)).put("popularity", server.profiles.likes(user.id))
                .put("geo_coordinate", new JSONArray().put(at[0]).put(at[1])).put("is_liked", 0);
    }

    private static double distance(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    private JSONObject dailyLike(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        int n = server.profiles.likes(me.id);
        int level = n >= 50 ? 4 : n >= 20 ? 3 : n >= 5 ? 2 : 1;
        return new JSONObject().put("title", "今天收到" + n + "个赞").put("like_level", level)
                .put("tips", n == 0 ? "多发卡片认识新朋友吧" : "继续加油");
    }

    public synchronized JSONObject card(Accounts.User from, int to, String content) throws JSONException {
        String content1 = content.trim();
        if (content1.length() < 4) {
            throw new BackendServer.ApiError(1001, "内容不能少于4个字");
        }
        Accounts.User other = server.accounts.user(to);
        if (other == null || to == from.id) {
            throw new BackendServer.ApiError(1001, "用户不存在");
        }
        String chat = cardChat(from.id, to);
        JSONObject card = new JSONObject().put("card_id", String.valueOf(nextId++)).put("from", from.id)
                .put("to", to).put("content", content1).put("chat_id", chat).put("created", System.currentTimeMillis());
        cards.computeIfAbsent(chat, k -> new ArrayList<>()).add(card);
        return new JSONObject().put("chat_id", chat).put("card_id", card.getString("card_id"))
                .put("created", card.getLong("created"));
    }

    private JSONObject sendCard(JSONObject p) throws JSONException {
        return card(server.accounts.current(p), p.optInt("user_id"), p.optString("content"));
    }

    private JSONObject replyCard(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        String[] ids = p.optString("chat_id").split("@");
        if (ids.length != 2 || !cards.containsKey(p.optString("chat_id"))) {
            throw new BackendServer.ApiError(1001, "会话不存在");
        }
        int a = Integer.parseInt(ids[0]);
        return card(me, a == me.id ? Integer.parseInt(ids[1]) : a, p.optString("content"));
    }

    private JSONObject cardList(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> e : cards.entrySet()) {
            List<JSONObject> thread = e.getValue();
            JSONObject last = thread.get(thread.size() - 1);
            int other = last.optInt("from") == me.id ? last.optInt("to") : last.optInt("from");
            if (last.optInt("from") != me.id && last.optInt("to") != me.id) {
                continue;
            }
            JSONObject info = server.accounts.user(other).info;
            rows.add(0, new JSONObject().put("chat_id", e.getKey()).put("user_name", info.optString("nickname"))
                    .put("card_num", thread.size()).put("created", last.optLong("created"))
                    .put("sex", info.optInt("sex")).put("head_img", info.optString("head_img"))
                    .put("fuser_id", other).put("content", last.optString("content")));
        }
        int from = p.optString("nextid").isEmpty() ? 0 : Integer.parseInt(p.optString("nextid"));
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) {
            page.put(rows.get(i));
        }
        return new JSONObject().put("nextid", String.valueOf(Math.min(rows.size(), from + PAGE))).put("card_list", page);
    }

    /** The newest page of a card thread first; nextid walks to older pages. Oldest first in a page. */
    private JSONObject cardDetail(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        List<JSONObject> thread = cards.get(p.optString("chat_id"));
        if (thread == null) {
            throw new BackendServer.ApiError(1001, "会话不存在");
        }
        int end = p.optString("nextid").isEmpty() ? thread.size() : Integer.parseInt(p.optString("nextid"));
        int start = Math.max(0, end - PAGE);
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            JSONObject card = thread.get(i);
            JSONObject info = server.accounts.user(card.optInt("from")).info;
            page.put(new JSONObject().put("content", card.optString("content")).put("card_id", card.optString("card_id"))
                    .put("send_type", card.optInt("from") == me.id ? 1 : 0).put("created", card.optLong("created"))
                    .put("user_id", card.optInt("from")).put("user_name", info.optString("nickname"))
                    .put("sex", info.optInt("sex")).put("head_img", info.optString("head_img"))
                    .put("chat_id", p.optString("chat_id")).put("fuser_id", card.optInt("to")));
        }
        return new JSONObject().put("nextid", String.valueOf(start)).put("nextsign", String.valueOf(start))
                .put("card_list", page);
    }

    // Red packets

    private JSONObject sendRedPack(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        double amount;
        try {
            amount = Double.parseDouble(p.optString("total_amount"));
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(1001, "金额错误");
        }
        int count = p.optInt("total_num", 1);
        if (amount <= 0 || amount > 200 || count < 1 || amount / count < 0.01) {
            throw new BackendServer.ApiError(1001, "金额错误");
        }
        RedPack pack = redPack(me, p.optInt("type"), p.optInt("to_user_id", -1),
                String.format(java.util.Locale.ROOT, "%.2f", amount), count);
        String order = "ata" + pack.id;
        return new JSONObject().put("order", new JSONObject().put("ata_order_id", order)
                        .put("ata_pay_id", String.valueOf(pack.id)).put("ata_passkey", pack.passkey).put("ata_act", "redpack"))
                .put("pay_str", "app_id=0&biz_content={\"out_trade_no\":\"" + order + "\",\"total_amount\":\""
                        + pack.amount + "\"}&method=alipay.trade.app.pay");
    }

    /** A new red packet order, unpaid. */
    public synchronized RedPack redPack(Accounts.User from, int type, int to, String amount, int count) {
        RedPack pack = new RedPack(nextId++, from.id, type, to, amount, count);
        redPacks.put(pack.id, pack);
        return pack;
    }

    /** The payment host's notice that an order was paid (none comes here): the sender's wallet shows it. */
    public synchronized void paid(RedPack pack) throws JSONException {
        pack.paid = true;
        server.profiles.addWalletRecord(pack.from, "wallet_icon3", "发出红包", "-" + pack.amount, false);
    }

    /** An Alipay account the user bound earlier (binding needs Alipay's app). */
    public synchronized void bindAlipay(int userId) {
        alipayBound.add(userId);
    }

    /** Confirms an order only once its payment arrived; none arrives without the payment host. */
    private JSONObject confirm(JSONObject p) throws JSONException {
        server.accounts.current(p);
        RedPack pack = redPacks.get(p.optInt("ata_pay_id"));
        if (pack == null || !pack.passkey.equals(p.optString("ata_passkey"))) {
            throw new BackendServer.ApiError(1001, "订单不存在");
        }
        if (!pack.paid) {
            throw new BackendServer.ApiError(1001, "订单未支付");
        }
        return new JSONObject().put("redpack_id", String.valueOf(pack.id));
    }

    private RedPack paidPack(String id) {
        RedPack pack = id.matches("\\d+") ? redPacks.get(Integer.parseInt(id)) : null;
        return pack != null && pack.paid ? pack : null;
    }

    private JSONObject sendPlaneRedPack(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        RedPack pack = paidPack(p.optString("redpack_id"));
        if (pack == null || pack.from != me.id) {
            throw new BackendServer.ApiError(1001, "红包未支付");
        }
        return new JSONObject().put("redpack_id", String.valueOf(pack.id));
    }

    /** Needs a bound Alipay account (else the auth to start); a packet never paid opens as none. */
    private JSONObject open(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        if (!alipayBound.contains(me.id)) {
            return new JSONObject().put("auth", new JSONObject().put("auth_str",
                    "apiname=com.alipay.account.auth&app_id=0&target_id=" + me.id));
        }
        RedPack pack = paidPack(p.optString("redpack_id"));
        if (pack == null || !pack.passkey.equals(p.optString("redpack_passkey")) || pack.to > 0 && pack.to != me.id
                || pack.openedBy.contains(me.id) || pack.openedBy.size() >= pack.count) {
            return new JSONObject().put("redpack", new JSONObject().put("status", 0)
                    .put("tip", "手慢了").put("msg", pack == null ? "红包不存在" : "红包已领完"));
        }
        pack.openedBy.add(me.id);
        double share = Math.floor(Double.parseDouble(pack.amount) * 100 / pack.count) / 100;
        server.profiles.addWalletRecord(me.id, pack.type == 1 ? "wallet_icon2" : "wallet_icon1", "领取红包",
                String.format(java.util.Locale.ROOT, "+%.2f", share), true);
        return new JSONObject().put("redpack", new JSONObject().put("status", 1).put("amount", share)
                .put("tip", "已存入支付宝"));
    }

    /** Binds the Alipay account of a successful auth (result_code=200 with an auth_code). */
    private JSONObject bind(JSONObject p) throws JSONException {
        Accounts.User me = server.accounts.current(p);
        String result = p.optString("result_str");
        if (!result.contains("result_code=200") || !result.contains("auth_code=")) {
            throw new BackendServer.ApiError(1001, "授权失败");
        }
        bindAlipay(me.id);
        return new JSONObject();
    }
}
