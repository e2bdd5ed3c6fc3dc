// Stand-in for Firebase Realtime Database's Query: ordering by key or by a child value, endAt
// (inclusive) and limitToLast over the JSON tree that FirebaseDatabase reads. The file is read
// when a listener is added, and listeners are called back on the main looper. A named file that
// can't be read is a refused read: the listener's onCancelled is called, as for a denied query.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    /** Child path the children are ordered by; null orders them by key. */
    private final String orderChild;
    private final String endAt;
    private final int limitToLast;

    Query(String path, String orderChild, String endAt, int limitToLast) {
        this.path = path;
        this.orderChild = orderChild;
        this.endAt = endAt;
        this.limitToLast = limitToLast;
    }

    public Query orderByKey() {
        return new Query(path, null, endAt, limitToLast);
    }

    /**
     * A second order call replaces the first here, where Firebase throws.
     */
    public Query orderByChild(String path) {
        return new Query(this.path, path, endAt, limitToLast);
    }

    public Query endAt(String value) {
        return new Query(path, orderChild, value, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderChild, endAt, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot;
        try {
            snapshot = read();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED)));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    /** Nothing is ever written, so the value is reported once, as it is now. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    private DataSnapshot read() throws Exception {
        JsonElement node = at(tree(), path);
        String[] parts = path.split("/");
        String key = path.isEmpty() ? null : parts[parts.length - 1];
        if (node == null || !node.isJsonObject()) return new DataSnapshot(key, node);
        Comparator<Map.Entry<String, JsonElement>> byKey = (a, b) -> compareKeys(a.getKey(), b.getKey());
        Comparator<Map.Entry<String, JsonElement>> order = orderChild == null ? byKey
                : ((Comparator<Map.Entry<String, JsonElement>>) (a, b) ->
                        compareValues(at(a.getValue(), orderChild), at(b.getValue(), orderChild))).thenComparing(byKey);
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>(node.getAsJsonObject().entrySet());
        children.sort(order);
        if (endAt != null) {
            children.removeIf(e -> orderChild == null ? compareKeys(e.getKey(), endAt) > 0
                    : compareValues(at(e.getValue(), orderChild), new JsonPrimitive(endAt)) > 0);
        }
        // A limit of 0 or less means no limit here; Firebase rejects such a limit.
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> e : children) result.add(e.getKey(), e.getValue());
        return new DataSnapshot(key, result.size() == 0 ? null : result);
    }

    private static JsonElement at(JsonElement node, String path) {
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
        }
        return node;
    }

    /** The whole tree, children in key order, arrays stored as objects keyed "0", "1"... */
    private static JsonElement tree() throws Exception {
        String file = System.getProperty("firebase.database.file");
        if (file == null || file.isEmpty()) return null;
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return normalize(JsonParser.parseReader(reader));
        }
    }

    private static JsonElement normalize(JsonElement node) {
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>();
        if (node.isJsonArray()) {
            for (int i = 0; i < node.getAsJsonArray().size(); i++) {
                children.add(new AbstractMap.SimpleEntry<>(String.valueOf(i), node.getAsJsonArray().get(i)));
            }
        } else if (node.isJsonObject()) {
            children.addAll(node.getAsJsonObject().entrySet());
        } else {
            return node.isJsonNull() ? null : node;
        }
        children.sort((a, b) -> compareKeys(a.getKey(), b.getKey()));
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> e : children) {
            JsonElement value = normalize(e.getValue());
            if (value != null) result.add(e.getKey(), value);
        }
        return result.size() == 0 ? null : result;
    }

    /** Keys that are 32-bit integers come first, in numeric order; then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /** Missing values first, then false, true, numbers, strings and objects. */
    private static int compareValues(JsonElement a, JsonElement b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (rank(a) == 3) return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
        if (rank(a) == 4) return a.getAsString().compareTo(b.getAsString());
        return 0;
    }

    private static int rank(JsonElement value) {
        if (value == null) return 0;
        if (value.isJsonObject()) return 5;
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? 2 : 1;
        return p.isNumber() ? 3 : 4;
    }
}
