// STAND-IN for Couchbase Lite 2.5+ (com.couchbase.lite), whose only served build (2.1.2) cannot load its
// native LiteCore on the JVM. Only the members the app calls (DataManager). Documents are kept as JSON files
// under the database directory (default: the app's files dir), so they persist across a process restart;
// queries are evaluated for real over the stored documents.
package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** How document properties are kept: JSON text; read back as HashMap / ArrayList / String / Long / Double / Boolean / null. */
final class Json {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Json() { }

    static String write(Map<String, Object> data) { return GSON.toJson(tree(data)); }

    /** Any Map and Collection by its entries, as Couchbase Lite takes them (Gson writes an anonymous class as null). */
    private static JsonElement tree(Object value) {
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) { object.add(String.valueOf(e.getKey()), tree(e.getValue())); }
            return object;
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) { array.add(tree(item)); }
            return array;
        }
        return GSON.toJsonTree(value);
    }

    static HashMap<String, Object> read(String json) {
        return toMap(JsonParser.parseString(json).getAsJsonObject());
    }

    static HashMap<String, Object> copyMap(Map<String, Object> data) { return read(write(data)); }

    private static HashMap<String, Object> toMap(JsonObject object) {
        HashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) { map.put(e.getKey(), toValue(e.getValue())); }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) { return null; }
        if (element.isJsonObject()) { return toMap(element.getAsJsonObject()); }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement item : array) { list.add(toValue(item)); }
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) { return p.getAsBoolean(); }
        if (p.isString()) { return p.getAsString(); }
        String number = p.getAsNumber().toString();
        if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
            try { return Long.parseLong(number); } catch (NumberFormatException ignored) { /* too large: a double */ }
        }
        return p.getAsDouble();
    }
}
