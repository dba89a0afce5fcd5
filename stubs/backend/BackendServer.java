// Stand-in for the app's backend (not available): an in-memory HTTP server on localhost that answers
// the endpoints of ATConstants in the {errno, data} shape the app parses, computed from what was posted.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    /** Answers one endpoint: the request's parameters (query and JSON body) in, the "data" out. */
    public interface Handler {
        Object handle(JSONObject params) throws JSONException, IOException;
    }

    /** An answer with a non-zero errno. */
    public static class ApiError extends RuntimeException {
        final int errno;

        public ApiError(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    /** An answer with fields of its own beside "data". */
    public static class Answer {
        final Object data;
        final JSONObject top;

        public Answer(Object data, JSONObject top) {
            this.data = data;
            this.top = top;
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> fileRoutes = new HashMap<>();
    private final Map<String, AtomicInteger> hits = new HashMap<>();

    public final Accounts accounts = new Accounts(this);
    public final Profiles profiles = new Profiles(this);
    public final MainScreen mainScreen = new MainScreen(this);
    public final Scenes scenes = new Scenes(this);
    public final Social social = new Social(this);
    public final Planes planes = new Planes(this);
    public final Tools tools = new Tools(this);
    public final Shares shares = new Shares(this);
    public final ChatRooms chatRooms = new ChatRooms(this);

    /** The errno table the start API points at; its version changes when the table does. */
    private int errnoVersion = 1;
    private final JSONObject errnoList = new JSONObject();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        try {
            errnoList.put("1001", "参数错误");
            errnoList.put("1002", "请先登录");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        route("/api/app/start", p -> start());
        route("/errno.json", p -> new JSONObject().put("version", errnoVersion).put("list", errnoList));
    }

    public BackendServer startServer() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The host to store under "pref_server_host". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A picture field as answered: an upload key becomes the URL the uploaded file is served at. */
    public String fileUrl(String value) {
        return value.isEmpty() || value.contains("://") ? value : url() + "/qn/" + value;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler that answers a path. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    /** Answers every path under the prefix (the path is in the parameters as "path"); a byte[] answer is sent as it is. */
    public void routeFiles(String prefix, Handler handler) {
        fileRoutes.put(prefix, handler);
    }

    /** How often a path was asked for. */
    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /** Replaces the errno table (and raises its version). */
    public synchronized void setErrno(String code, String message) throws JSONException {
        errnoList.put(code, message);
        errnoVersion++;
    }

    private JSONObject start() throws JSONException {
        String base = url();
        JSONObject links = new JSONObject();
        for (String name : new String[]{"about", "agreement", "copyright", "feedback", "privacy", "report",
                "user_score", "redpack_help", "quick_help", "piazza_help", "contact", "recognition_apply",
                "feature_help"}) {
            links.put(name, base + "/page/" + name);
        }
        return new JSONObject()
                .put("android", new JSONObject().put("check", 0))
                .put("errno", new JSONObject().put("version", errnoVersion).put("url", base + "/errno.json"))
                .put("heart_beat_interval", 30)
                .put("links", links)
                .put("scene", new JSONObject().put("chat_msg_show_duration", 60).put("common_msg_show_duration", 10)
                        .put("mall_version", 1).put("map_radius", 5000))
                .put("brush", new JSONObject().put("version", "1").put("type", "0").put("id", "1")
                        .put("bundle_url", base + "/bundle/brush.zip"))
                .put("redpack", new JSONObject().put("hide_scene_redpack", 0).put("hide_fly_redpack", 0))
                .put("themes", new JSONObject().put("icon_code", 0).put("fly_message_theme", 0))
                .put("fmessage", new JSONObject().put("max_fly_distance", "1000"))
                .put("recommend_text", new JSONObject().put("content", "来ATA认识新朋友").put("text_id", 1))
                .put("first_login", 0)
                .put("today_score", 0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        Handler handler = routes.get(path);
        int status = 200;
        String answer;
        try {
            JSONObject params = params(exchange);
            for (Map.Entry<String, Handler> e : fileRoutes.entrySet()) {
                if (handler == null && path.startsWith(e.getKey())) {
                    handler = e.getValue();
                    params.put("path", path);
                }
            }
            if (handler == null) {
                status = 404;
                answer = new JSONObject().put("errno", 404).put("errmsg", "no such api").toString();
            } else {
                Object data;
                synchronized (this) {
                    data = handler.handle(params);
                }
                if (data instanceof byte[]) {
                    sendFile(exchange, path, (byte[]) data);
                    return;
                }
                if (path.endsWith(".json") || path.startsWith("/page/")) {
                    answer = data.toString();
                } else {
                    JSONObject top = data instanceof Answer ? ((Answer) data).top : new JSONObject();
                    data = data instanceof Answer ? ((Answer) data).data : data;
                    answer = top.put("errno", 0).put("data", data == null ? new JSONObject() : data).toString();
                }
            }
        } catch (ApiError e) {
            answer = "{\"errno\":" + e.errno + ",\"errmsg\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            answer = "{\"errno\":1001,\"errmsg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page/") ? "text/html; charset=utf-8"
                : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange exchange, String path, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                : path.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query string and the JSON (or form, or multipart: a file part as byte[]) body, in one object. */
    private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            putForm(params, query);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            putParts(params, body.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            return params;
        }
        String text = body.toString("UTF-8").trim();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        } else if (!text.isEmpty()) {
            putForm(params, text);
        }
        return params;
    }

    private static void putParts(JSONObject params, byte[] body, String boundary) throws JSONException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            int head = text.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = text.substring(at, head);
            int name = headers.indexOf("name=\"") + 6;
            String key = headers.substring(name, headers.indexOf('"', name));
            byte[] value = java.util.Arrays.copyOfRange(body, head + 4, next);
            params.put(key, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            at = next + 2;
        }
    }

    private static void putForm(JSONObject params, String form) throws JSONException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
