// Part of the backend stand-in (see BackendServer): the tool shop (text snippets, type 0, and decoration
// stickers, type 2), each user's downloaded tools, and the bundle zips, built in memory with
// java.util.zip and served by a small file server of their own (the API server answers JSON only).
package backend;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Tools {

    static final int PAGE = 10;
    /** The colours of a bundle's thumb (shop rows, banner) and of its items (detail and panel grids). */
    static final int THUMB = 0x3F7FBF, ITEM = 0xE8913A;

    /** A bundle of the shop: its items are the thumbs of the detail page and the files of its zip. */
    public static class Bundle {
        public final String id;
        public final int type;
        public final String name;
        public final String brief;
        public final String author;
        public final long created;
        public final List<String> items = new ArrayList<>();

        Bundle(String id, int type, String name, String brief, String author, long created) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.brief = brief;
            this.author = author;
            this.created = created;
        }
    }

    private final BackendServer server;
    private final Map<String, Bundle> bundles = new LinkedHashMap<>();
    /** user id -> the ids of the bundles the user downloaded, newest first */
    private final Map<Integer, List<String>> downloads = new HashMap<>();
    private int nextId = 1;

    Tools(BackendServer server) {
        this.server = server;
        server.route("/api/tools/list", this::list);
        // the bundles' files: /bundle/tools/<id>/bundle.zip and the png files inside it
        server.routeFiles("/bundle/tools/", p -> {
            String[] parts = p.getString("path").split("/");
            Bundle bundle = parts.length == 5 ? bundles.get(parts[3]) : null;
            if (bundle != null && parts[4].equals("bundle.zip")) {
                return zip(bundle);
            } else if (bundle != null && parts[4].endsWith(".png")) {
                return png(parts[4].equals("thumb.png") ? THUMB : ITEM);
            }
            throw new BackendServer.ApiError(404, "no such file");
        });
        server.route("/api/tools/user_list", this::userList);
        server.route("/api/tools/detail", this::detail);
        server.route("/api/tools/download", p -> {
            List<String> mine = mine(p);
            Bundle bundle = bundle(p.optString("tool_id"), p.optString("type"));
            mine.remove(bundle.id);
            mine.add(0, bundle.id);
            return new JSONObject();
        });
        server.route("/api/tools/del", p -> {
            List<String> mine = mine(p);
            Bundle bundle = bundle(p.optString("tool_id"), p.optString("type"));
            if (!mine.remove(bundle.id)) {
                throw new BackendServer.ApiError(1001, "未下载该贴纸");
            }
            return new JSONObject();
        });
    }

    /** Puts a bundle into the shop with the given item names. */
    public synchronized Bundle add(int type, String name, String brief, String author, String... items) {
        Bundle bundle = new Bundle(String.valueOf(nextId++), type, name, brief, author,
                System.currentTimeMillis() / 1000);
        for (String item : items) {
            bundle.items.add(item);
        }
        bundles.put(bundle.id, bundle);
        return bundle;
    }

    /** The ids of the bundles a user has downloaded (and not removed), newest first. */
    public synchronized List<String> downloaded(int userId) {
        List<String> mine = downloads.get(userId);
        return mine == null ? new ArrayList<>() : new ArrayList<>(mine);
    }

    private List<String> mine(JSONObject p) {
        return downloads.computeIfAbsent(server.accounts.current(p).id, k -> new ArrayList<>());
    }

    private Bundle bundle(String id, String type) {
        Bundle bundle = bundles.get(id);
        if (bundle == null || !String.valueOf(bundle.type).equals(type)) {
            throw new BackendServer.ApiError(1001, "贴纸不存在");
        }
        return bundle;
    }

    private static int type(JSONObject p) {
        String type = p.optString("type");
        if (!type.equals("0") && !type.equals("2")) {
            throw new BackendServer.ApiError(1001, "参数错误");
        }
        return Integer.parseInt(type);
    }

    /** The shop, newest first; nextid is the offset of the next page (kept at the end when all is sent). */
    private JSONObject list(JSONObject p) throws JSONException {
        int type = type(p);
        List<Bundle> all = new ArrayList<>();
        for (Bundle bundle : bundles.values()) {
            if (bundle.type == type) {
                all.add(0, bundle);
            }
        }
        int from = 0;
        String nextid = p.optString("nextid");
        if (!nextid.isEmpty()) {
            if (!p.optString("nextsign").equals(sign(type, nextid))) {
                throw new BackendServer.ApiError(1001, "参数错误");
            }
            from = Math.min(Integer.parseInt(nextid), all.size());
        }
        int to = Math.min(from + PAGE, all.size());
        JSONArray list = new JSONArray();
        for (Bundle bundle : all.subList(from, to)) {
            list.put(json(bundle));
        }
        String next = String.valueOf(to);
        return new JSONObject().put("list", list).put("nextid", next).put("nextsign", sign(type, next));
    }

    /** The user's tools of a type; errno 3 when there are none. */
    private JSONObject userList(JSONObject p) throws JSONException {
        int type = type(p);
        JSONArray list = new JSONArray();
        for (String id : mine(p)) {
            Bundle bundle = bundles.get(id);
            if (bundle.type == type) {
                list.put(json(bundle));
            }
        }
        if (list.length() == 0) {
            throw new BackendServer.ApiError(3, "暂无数据");
        }
        return new JSONObject().put("list", list).put("nextid", "").put("nextsign", "");
    }

    private JSONObject detail(JSONObject p) throws JSONException {
        Bundle bundle = bundles.get(p.optString("bundle_id"));
        if (bundle == null) {
            throw new BackendServer.ApiError(1001, "贴纸不存在");
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < bundle.items.size(); i++) {
            items.put(new JSONObject().put("Id", bundle.id + "_" + (i + 1)).put("bundle_name", bundle.items.get(i))
                    .put("thumb_url", fileUrl(bundle, "item" + (i + 1) + ".png")).put("type", bundle.type));
        }
        return new JSONObject().put("bundle_name", bundle.name).put("author", bundle.author)
                .put("brief", bundle.brief).put("banner_url", fileUrl(bundle, "thumb.png")).put("items", items);
    }

    private JSONObject json(Bundle bundle) throws JSONException {
        return new JSONObject().put("Id", bundle.id).put("bundle_name", bundle.name).put("brief", bundle.brief)
                .put("bundle_url", fileUrl(bundle, "bundle.zip")).put("thumb_url", fileUrl(bundle, "thumb.png"))
                .put("created", bundle.created).put("type", bundle.type);
    }

    private static String sign(int type, String nextid) {
        return Integer.toHexString((type + ":" + nextid).hashCode());
    }

    /** The bundle's folder as the app unpacks it: <id>/description.json, <id>/thumb.png, <id>/itemN.png. */
    byte[] zip(Bundle bundle) throws IOException, JSONException {
        String dir = bundle.type == 0 ? "snippet/" : "sticker/";
        JSONArray items = new JSONArray();
        for (int i = 0; i < bundle.items.size(); i++) {
            items.put(new JSONObject().put("path", dir + bundle.id + "/item" + (i + 1) + "/")
                    .put("thumb", "item" + (i + 1) + ".png").put("item_id", bundle.id + "_" + (i + 1))
                    .put("item_name", bundle.items.get(i)));
        }
        JSONObject description = new JSONObject().put("bundle_id", bundle.id).put("bundle_name", bundle.name)
                .put("type", bundle.type).put("thumb", "thumb.png").put("items", items);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, bundle.id + "/description.json", description.toString().getBytes(StandardCharsets.UTF_8));
            put(zip, bundle.id + "/thumb.png", png(THUMB));
            for (int i = 0; i < bundle.items.size(); i++) {
                put(zip, bundle.id + "/item" + (i + 1) + ".png", png(ITEM));
                put(zip, bundle.id + "/item" + (i + 1) + "/" + "item.json",
                        new JSONObject().put("item_name", bundle.items.get(i)).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** A small solid picture of one colour (0xRRGGBB): a bundle's thumb, its items, a feature's icon or poster. */
    static byte[] png(int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String fileUrl(Bundle bundle, String file) {
        return server.url() + "/bundle/tools/" + bundle.id + "/" + file;
    }
}
