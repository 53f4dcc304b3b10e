// Replacement for kongzue BaseOkHttp's JsonMap, written from this app's callers.
package com.kongzue.baseokhttp.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

/**
 * A JSON object: nested objects are JsonMaps, arrays JsonLists, whole numbers Longs.
 * getString gives "" and getJsonMap an empty map for a missing key; getList gives null.
 */
public class JsonMap extends LinkedHashMap<String, Object> {

    public JsonMap() {
    }

    /** Parses a JSON object text; throws if it is not one. */
    public JsonMap(String json) {
        putAll((JsonMap) convert(JsonParser.parseString(json).getAsJsonObject()));
    }

    static Object convert(JsonElement element) {
        if (element.isJsonObject()) {
            JsonMap map = new JsonMap();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), convert(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            JsonList list = new JsonList();
            for (JsonElement e : element.getAsJsonArray()) list.addRaw(convert(e));
            return list;
        }
        if (element.isJsonNull()) return null;
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String number = p.getAsString();
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return Double.parseDouble(number);
        }
    }

    /** The value as text: "" when missing or null. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The value as a number, numeric text parsed; 0 when missing or not a number. */
    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return (int) Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The nested object; an empty map (never null) when missing or not an object. */
    public JsonMap getJsonMap(String key) {
        Object value = get(key);
        return value instanceof JsonMap ? (JsonMap) value : new JsonMap();
    }

    /**
     * A new JsonList holding the elements of the stored array (the same element objects), so removing
     * from it leaves this map unchanged; null when missing or not an array.
     */
    public JsonList getList(String key) {
        Object value = get(key);
        if (!(value instanceof List)) return null;
        JsonList list = new JsonList();
        for (Object o : (List<?>) value) list.addRaw(o);
        return list;
    }
}
