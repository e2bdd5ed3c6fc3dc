// Stand-in for Firebase Realtime Database's DataSnapshot: one node of the JSON tree that
// FirebaseDatabase reads, its children in the order of the query that produced it.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    /** Null where there is no data; objects are never empty. */
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** String, Long, Double, Boolean, Map or List (an object keyed by mostly dense indices). */
    public Object getValue() {
        return toJava(value);
    }

    /** The node mapped onto the fields of a plain bean class. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : new Gson().fromJson(value, valueType);
    }

    private static Object toJava(JsonElement node) {
        if (node == null) return null;
        if (node.isJsonPrimitive()) {
            JsonPrimitive p = node.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal number = p.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        JsonObject object = node.getAsJsonObject();
        long max = -1;
        for (String k : object.keySet()) {
            Integer index = Query.intKey(k);
            max = index == null || index < 0 ? Long.MAX_VALUE : Math.max(max, index);
        }
        // A list when every key is an index and more than half of the indices up to the last are set.
        if (max < 2L * object.size() - 1) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toJava(object.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) map.put(e.getKey(), toJava(e.getValue()));
        return map;
    }
}
