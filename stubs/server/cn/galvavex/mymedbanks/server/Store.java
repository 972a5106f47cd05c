package cn.galvavex.mymedbanks.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The server's data: named tables of JSON rows, seeded from seed.json, plus sessions and SMS codes. */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Set<String> signedIn = new HashSet<>();
    /** SMS codes sent, by phone: a sign-in stand-in; tests and the README read them here. */
    public final Map<String, String> smsCodes = new HashMap<>();

    Store() {
        reset();
    }

    /** Drops everything and loads the seed again. */
    public synchronized void reset() {
        tables.clear();
        sessions.clear();
        signedIn.clear();
        smsCodes.clear();
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> table : new JsonParser().parse(reader).getAsJsonObject().entrySet()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(table.getKey(), rows);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** The rows of a table (created empty when new); changes to the list are the store's. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized JsonObject byId(String table, int id) {
        return first(table, "id", String.valueOf(id));
    }

    /** The first row whose field, as text, equals the value. */
    public synchronized JsonObject first(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows whose field, as text, equals the value. */
    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            JsonElement e = row.get(field);
            if (e != null && !e.isJsonNull() && (e.isJsonPrimitive() ? e.getAsString() : e.toString()).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Adds the row with the next free id and returns that id. */
    public synchronized int insert(String table, JsonObject row) {
        int max = 0;
        for (JsonObject r : table(table)) {
            max = Math.max(max, r.get("id").getAsInt());
        }
        row.addProperty("id", max + 1);
        table(table).add(row);
        return max + 1;
    }

    /** Ends every session of the user. */
    synchronized void signOut(String phone) {
        signedIn.remove(phone);
        sessions.values().removeIf(phone::equals);
    }

    JsonObject userByPhone(String phone) {
        return first("users", "phone", phone);
    }

    /** The field as text: "" when the row or the field is absent or null; an array or object as its JSON text. */
    static String text(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A new object with copies of the row's fields of those names (null when absent). */
    static JsonObject fields(JsonObject row, String... keys) {
        JsonObject item = new JsonObject();
        for (String key : keys) {
            JsonElement value = row.get(key);
            item.add(key, value == null ? null : value.deepCopy());
        }
        return item;
    }

    /** A copy of the rows as a JSON array, for answers that must not hand out the stored rows. */
    static JsonArray copy(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }
}
