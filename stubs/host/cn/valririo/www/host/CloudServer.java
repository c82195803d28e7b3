/*
 * Stand-in for the vendor's cloud API: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers
 * the paths the app's jobs call, keeping real state. Its first data comes from stubs/data/*.json; each group of
 * paths is a Routes class in cn.valririo.www.host.routes, found on the class path and registered at start.
 * A few paths are web pages that the app shows in a WebView (onPage): those answer HTML.
 */
package cn.valririo.www.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    /** A group of paths; implementations live in cn.valririo.www.host.routes. */
    public interface Routes {
        void register(CloudServer server);
    }

    /** Answers one call: the request's fields (JSON body, form or query), the answer's result or an error. */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Call {
        public final String path;
        public final JsonObject body;
        public final CloudServer server;
        private final Headers headers;

        Call(String path, JsonObject body, CloudServer server, Headers headers) {
            this.path = path;
            this.body = body;
            this.server = server;
            this.headers = headers;
        }

        /** A request header, e.g. the X-Signature of a signed request; null when absent. */
        public String header(String name) {
            return headers.getFirst(name);
        }

        public String str(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String require(String name) throws ApiError {
            String v = str(name);
            if (v == null || v.isEmpty()) throw new ApiError(400, name + " is required");
            return v;
        }

        /** The same call with other fields, e.g. a payment's business fields handed on to the path that does that business. */
        public Call with(JsonObject otherBody) {
            return new Call(path, otherBody, server, headers);
        }
    }

    /** Answers a web page: the path after its prefix, and the request's fields → the page's HTML. */
    public interface Page {
        String render(String rest, Call call) throws ApiError;
    }

    public static final Gson GSON = new Gson();
    private final Map<String, Handler> routes = new TreeMap<>();
    private final Set<String> flatPaths = new HashSet<>();
    private final Map<String, Page> pages = new TreeMap<>();
    /** The server's state: named tables of JSON objects, first loaded from the data file. */
    public final JsonObject db;
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer http;
    private ExecutorService workers;

    public CloudServer() {
        db = loadData();
        for (Routes r : findRoutes()) r.register(this);
    }

    public void on(String path, Handler handler) {
        routes.put(strip(path), handler);
    }

    /** Like on(), for paths whose answer the app reads at the top level: the result's fields stand beside status and messages. */
    public void onFlat(String path, Handler handler) {
        on(path, handler);
        flatPaths.add(strip(path));
    }

    /** Web pages under a path prefix (e.g. "app/buyer" for app/buyer/<account>), answered as HTML. */
    public void onPage(String prefix, Page page) {
        pages.put(strip(prefix) + "/", page);
    }

    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        workers = Executors.newFixedThreadPool(4);
        http.setExecutor(workers);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (workers != null) workers.shutdownNow();
    }

    /** The root URL that the app's host setting is pointed at. */
    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = strip(ex.getRequestURI().getPath());
        JsonObject body = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, body);
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) body.add(e.getKey(), e.getValue());
        } else if (!text.isEmpty() && !String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
            parseForm(text, body);
        }
        Handler h = routes.get(path);
        synchronized (log) {
            log.add(path + " " + body);
        }
        String answer = null;
        byte[] file = null;
        int status = 200;
        String type = "application/json; charset=utf-8";
        Map.Entry<String, Page> page = h != null ? null : pageFor(path);
        if (page != null) {
            type = "text/html; charset=utf-8";
            try {
                synchronized (this) {
                    answer = page.getValue().render(path.substring(page.getKey().length()), new Call(path, body, this, ex.getRequestHeaders()));
                }
            } catch (ApiError e) {
                status = e.code == 404 ? 404 : 400;
                answer = "<html><body><p>" + e.getMessage() + "</p></body></html>";
            }
        } else if (h == null) {
            status = 404;
            answer = error(404, "no such path: " + path);
        } else {
            try {
                Object result;
                synchronized (this) {
                    result = h.handle(new Call(path, body, this, ex.getRequestHeaders()));
                }
                if (result instanceof byte[]) file = (byte[]) result; // a file (a picture), sent as it is
                else answer = flatPaths.contains(path) ? okFlat(result) : ok(result);
            } catch (ApiError e) {
                answer = error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                answer = error(500, String.valueOf(e));
            }
        }
        byte[] out = file != null ? file : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map.Entry<String, Page> pageFor(String path) {
        for (Map.Entry<String, Page> e : pages.entrySet()) {
            if (path.startsWith(e.getKey())) return e;
        }
        return null;
    }

    /** The answer envelope that the app's ApiRespondData reads. */
    static String ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("messages", new JsonArray());
        o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return o.toString();
    }

    static String okFlat(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("messages", new JsonArray());
        for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(result).getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
        return o.toString();
    }

    static String error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        JsonArray m = new JsonArray();
        m.add(message);
        o.add("messages", m);
        o.addProperty("message", message);
        o.addProperty("errorCode", code);
        return o.toString();
    }

    private static String strip(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static void parseForm(String text, JsonObject into) {
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            try {
                into.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Every stubs/data/*.json (on the class path as stubs/*.json): objects of tables, merged by table name. */
    private static JsonObject loadData() {
        JsonObject db = new JsonObject();
        URL url = CloudServer.class.getClassLoader().getResource("stubs");
        File[] files = url == null ? null : new File(url.getPath()).listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return db;
        java.util.Arrays.sort(files);
        for (File f : files) {
            try (InputStreamReader in = new InputStreamReader(new java.io.FileInputStream(f), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    if (db.has(e.getKey()) && e.getValue().isJsonArray()) db.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    else db.add(e.getKey(), e.getValue());
                }
            } catch (IOException e) {
                throw new IllegalStateException(f + ": " + e);
            }
        }
        return db;
    }

    private static List<Routes> findRoutes() {
        List<Routes> list = new ArrayList<>();
        String pkg = "cn/valririo/www/host/routes";
        URL url = CloudServer.class.getClassLoader().getResource(pkg);
        File[] files = url == null ? null : new File(url.getPath()).listFiles();
        if (files == null) return list;
        for (File f : files) {
            String n = f.getName();
            if (!n.endsWith(".class") || n.contains("$")) continue;
            try {
                Class<?> c = Class.forName(pkg.replace('/', '.') + "." + n.substring(0, n.length() - 6));
                if (Routes.class.isAssignableFrom(c)) list.add((Routes) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }
}
