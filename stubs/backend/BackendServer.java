/*
 * Stand-in for the SDK maker's backend servers (the account/SDK server, the union channel server,
 * pay and user center), which are sign-in and billing services that can't be had here. An HTTP
 * server on a loopback port that keeps real state in memory and prints what it does. SDK replies
 * use the SDK's wire encoding: {"res": LYSDKLayoutTool.e(json), "len": byte length} around
 * {"errno", "errinfo", "data"}; union replies are plain JSON. Each area registers its endpoints in
 * its own class, listed in installAll.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrelin.wb.util.LYSDKLayoutTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    /** One endpoint: answers a request with a Reply, or with any object sent as plain JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method, path;
        /** Query and form fields together, form fields winning. */
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        /** The field's value, or "" when it was not sent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public static final class Reply {
        final int status;
        final String body;

        private Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** An SDK reply, encoded as the SDK's BaseEncryption. */
        public static Reply sdk(int errno, String errinfo, Object data) {
            JsonObject inner = new JsonObject();
            inner.addProperty("errno", errno);
            inner.addProperty("errinfo", errinfo);
            inner.add("data", GSON.toJsonTree(data == null ? "" : data));
            byte[] bytes = GSON.toJson(inner).getBytes(StandardCharsets.UTF_8);
            Map<String, Object> outer = new LinkedHashMap<>();
            outer.put("res", LYSDKLayoutTool.e(bytes));
            outer.put("len", bytes.length);
            return new Reply(200, GSON.toJson(outer));
        }

        public static Reply ok(Object data) {
            return sdk(200, "success", data);
        }

        public static Reply error(int errno, String errinfo) {
            return sdk(errno, errinfo, null);
        }

        /** A plain JSON reply (union endpoints, server time). */
        public static Reply json(Object body) {
            return new Reply(200, GSON.toJson(body));
        }
    }

    public static final Gson GSON = new Gson();

    /** app_session → account uid; filled by the account endpoints, read by the others. */
    public final Map<String, String> sessionUids = new ConcurrentHashMap<>();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final AtomicInteger serving = new AtomicInteger();
    private volatile long lastReply;
    private HttpServer http;

    /** Registers an endpoint, e.g. route("POST", "/v2/oauth/token", handler). */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + normalize(path), handler);
    }

    /** The endpoint registered so far for method and path, or null (to wrap it). */
    public Handler handler(String method, String path) {
        return routes.get(method + " " + normalize(path));
    }

    private static String normalize(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    private void installAll() {
        UnionRoutes.install(this);
        PayRoutes.install(this);
        AccountRoutes.install(this);
        CenterRoutes.install(this);
        ProviderRoutes.install(this);
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port) with every area's endpoints. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.installAll();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        System.out.println("backend: listening on " + server.url());
        return server;
    }

    /** The base URL, ending with '/'. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** True while a request is being answered or was answered less than that many ms ago. */
    public boolean busy(long withinMs) {
        return serving.get() > 0 || System.currentTimeMillis() - lastReply < withinMs;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        serving.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastReply = System.currentTimeMillis();
            serving.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        Handler handler = routes.get(method + " " + path);
        Reply reply;
        if (handler == null) {
            reply = new Reply(404, "{\"error\":\"no such endpoint\"}");
        } else {
            try {
                Object result = handler.handle(new Request(method, path, params));
                reply = result instanceof Reply ? (Reply) result : Reply.json(result);
            } catch (Exception e) {
                reply = new Reply(500, "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}");
            }
        }
        System.out.println("backend: " + method + " " + path + " " + params.keySet() + " -> " + reply.status);
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
