/*
 * Part of the stand-in backend (see StandInServer): all its state, in memory. Each table holds JSON records
 * (field names = the JSON names the app reads, ../shared/notes/entities.md) by int id. Loaded at start from
 * stubs/server/seed.json, whose top-level keys are table names with arrays of records.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    /** Records by id, with the next id. */
    public static class Table extends LinkedHashMap<Integer, JsonObject> {
        private int nextId = 1;

        /** Adds a record, giving it the next id in "id". */
        public JsonObject insert(JsonObject record) {
            int id = nextId++;
            record.addProperty("id", id);
            put(id, record);
            return record;
        }

        public List<JsonObject> where(Predicate<JsonObject> p) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : values()) {
                if (p.test(o)) {
                    out.add(o);
                }
            }
            return out;
        }

        public JsonObject first(Predicate<JsonObject> p) {
            for (JsonObject o : values()) {
                if (p.test(o)) {
                    return o;
                }
            }
            return null;
        }

        void load(JsonObject record) {
            int id = record.has("id") ? record.get("id").getAsInt() : nextId;
            record.addProperty("id", id);
            put(id, record);
            nextId = Math.max(nextId, id + 1);
        }
    }

    private final Map<String, Table> tables = new HashMap<>();
    /** token -> user id */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** phone + "|" + codeType -> the SMS code sent last */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** uploaded files by name */
    public final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    static Store load() throws IOException {
        Store s = new Store();
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                s.table(e.getKey()).load(r.getAsJsonObject());
            }
        }
        return s;
    }

    public Table table(String name) {
        return tables.computeIfAbsent(name, k -> new Table());
    }

    /** Makes, keeps and prints (the stand-in SMS gateway) a 6-digit code for the phone and code type. */
    public String sendSms(String phone, String codeType) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + codeType, code);
        System.out.println("SMS " + phone + " " + code);
        return code;
    }

    /** Whether the code is the one sent last to the phone for the code type; a matched code is used up. */
    public boolean checkSms(String phone, String codeType, String code) {
        String key = phone + "|" + codeType;
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(key))) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    /** A new login token for the user. */
    public String issueToken(int userId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, userId);
        return token;
    }

    public void dropTokens(int userId) {
        tokens.values().removeIf(id -> id == userId);
    }

    /** The text of agreement id, "" when unknown. */
    public String agreement(int id) {
        JsonObject a = table("agreements").get(id);
        return a == null || !a.has("content") ? "" : a.get("content").getAsString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The records, newest (highest id) first. */
    public static List<JsonObject> newest(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort((a, b) -> Integer.compare(num(b, "id", 0), num(a, "id", 0)));
        return out;
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    /** A field as a string ("" when absent or null). */
    public static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as an int (def when absent, null or not a number). */
    public static int num(JsonObject o, String name, int def) {
        return Req.parse(str(o, name), def);
    }

    /** A field as a double (0 when absent or not a number). */
    public static double dbl(JsonObject o, String name) {
        try {
            return Double.parseDouble(str(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
