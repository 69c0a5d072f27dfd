/*
 * Stand-in for the app's backend (the server behind ApiConstant.HTTP_URL), which can't be had here.
 * A plain JDK HttpServer + Gson on 127.0.0.1, answering under /qy/boss/ the paths and methods of ApiService
 * with the {code,msg,data} envelope; state lives in memory (Store), loaded from stubs/server/seed.json.
 * It also serves uploaded files under /files/ and the privacy page /ard/privacy.html.
 * Entry point: StandInServer.start(port) / stop(). Endpoints are registered by UserApi, TeaApi, OrderApi, ShopApi.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final String PREFIX = "/qy/boss/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A handler answers the request's data (any Gson-serialisable value, or a Reply) or throws a Refusal. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refusal: HTTP 200 with a non-200 code and a message the app shows. */
    public static class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Data with its own message, for answers whose msg the app shows. */
    public static class Reply {
        final String msg;
        final Object data;

        public Reply(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            pattern = Pattern.compile(sb.toString());
        }
    }

    private static StandInServer current;

    public final Store store;
    private final HttpServer http;
    private final int port;
    private final List<Route> routes = new ArrayList<>();
    private final AtomicInteger busy = new AtomicInteger();

    private StandInServer(int port, Store store) throws IOException {
        this.port = port;
        this.store = store;
        UserApi.register(this);
        TeaApi.register(this);
        OrderApi.register(this);
        ShopApi.register(this);
        // literal paths (order/list) before those with {parts} (order/{id})
        routes.sort((a, b) -> a.names.size() - b.names.size());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a fresh server (fresh state from the seed) on 127.0.0.1:port; stops one still running. */
    public static synchronized StandInServer start(int port) throws IOException {
        return start(port, Store.load());
    }

    /** Starts a server with this state, e.g. that of a server stopped for a while (meanwhile requests meet a network error). */
    public static synchronized StandInServer start(int port, Store store) throws IOException {
        stop();
        current = new StandInServer(port, store);
        current.http.start();
        return current;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current = null;
        }
    }

    public static StandInServer get() {
        return current;
    }

    /** Registers a handler for a method and a path under /qy/boss/ with {name} parts. */
    public void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The URL the app fetches an uploaded file from. */
    public String fileUrl(String name) {
        return "http://www.shop.example:" + port + "/files/" + name;
    }

    /** Whether no request is being answered. */
    public boolean idle() {
        return busy.get() == 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] file = store.files.get(path.substring(7));
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            } else if (path.equals("/ard/privacy.html")) {
                String text = store.agreement(2);
                send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(PREFIX)) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api(ex, path.substring(PREFIX.length()))).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            busy.decrementAndGet();
        }
    }

    private JsonObject api(HttpExchange ex, String path) throws IOException {
        JsonObject out = new JsonObject();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(ex.getRequestMethod())) {
                continue;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < route.names.size(); i++) {
                vars.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            Req r = new Req(this, ex, vars, readAll(ex.getRequestBody()));
            try {
                Object result;
                synchronized (store) {
                    result = route.handler.handle(r);
                }
                String msg = "操作成功";
                if (result instanceof Reply) {
                    msg = ((Reply) result).msg;
                    result = ((Reply) result).data;
                }
                out.addProperty("code", 200);
                out.addProperty("msg", msg);
                out.add("data", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
            } catch (Refusal e) {
                out.addProperty("code", e.code);
                out.addProperty("msg", e.getMessage());
                out.add("data", null);
            } catch (Exception e) {
                e.printStackTrace();
                out.addProperty("code", 500);
                out.addProperty("msg", "服务器错误");
                out.add("data", null);
            }
            return out;
        }
        out.addProperty("code", pathKnown ? 405 : 404);
        out.addProperty("msg", pathKnown ? "请求方法不支持" : "接口不存在");
        out.add("data", null);
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
