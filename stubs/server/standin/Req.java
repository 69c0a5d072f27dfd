/*
 * Part of the stand-in backend (see StandInServer): one request — path parts, query, JSON body,
 * multipart files and the user behind the Authorization token.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

    /** A file part of a multipart body. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final StandInServer server;
    public final Store store;
    public final String method;
    public final Map<String, String> vars;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final String token;
    public final List<Part> parts = new ArrayList<>();
    /** The JSON body (an object; empty when there is none). */
    public final JsonObject body;
    public final JsonElement bodyJson;

    Req(StandInServer server, HttpExchange ex, Map<String, String> vars, byte[] raw) throws UnsupportedEncodingException {
        this.server = server;
        this.store = server.store;
        this.method = ex.getRequestMethod();
        this.vars = vars;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    query.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth == null ? "" : auth;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonElement json = null;
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(type, raw);
        } else if (raw.length > 0) {
            try {
                json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                json = null;
            }
        }
        bodyJson = json;
        body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** A path part. */
    public String var(String name) {
        return vars.get(name);
    }

    public int varInt(String name) {
        return Integer.parseInt(vars.get(name));
    }

    /** A query parameter, or null when absent. */
    public String q(String name) {
        return query.get(name);
    }

    /** A body field as a string ("" when absent or null). */
    public String b(String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The logged-in user, or a 401 refusal when the token is unknown. */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) {
            throw new StandInServer.Refusal(401, "登录已失效，请重新登录");
        }
        return u;
    }

    /** The user behind the token, or null. */
    public JsonObject userOrNull() {
        Integer id = store.tokens.get(token);
        return id == null ? null : store.table("users").get(id);
    }

    /** The slice asked for by pageSize/pageNum (1-based), as PageDataBean's JSON: {"data":[..],"total":n}. */
    public JsonObject page(List<? extends JsonElement> all) {
        int size = parse(q("pageSize"), 20);
        int num = parse(q("pageNum"), 1);
        int from = Math.max(0, (num - 1) * size);
        JsonObject page = new JsonObject();
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            arr.add(all.get(i));
        }
        page.add("data", arr);
        page.addProperty("total", all.size());
        return page;
    }

    static int parse(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseMultipart(String type, byte[] raw) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(raw, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(raw, headEnd + 4, next - 2);
            parts.add(new Part(attr(head, "name"), attr(head, "filename"), content));
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return "";
        }
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
