// Replacement for kongzue BaseOkHttp's JsonList, written from this app's callers.
package com.kongzue.baseokhttp.util;

import com.google.gson.JsonParser;

import java.util.ArrayList;

/** A JSON array; object elements are JsonMaps, other elements keep their plain values (e.g. Strings). */
public class JsonList extends ArrayList<JsonMap> {

    public JsonList() {
    }

    /** Parses a JSON array text; throws if it is not one. */
    public JsonList(String json) {
        addAll((JsonList) JsonMap.convert(JsonParser.parseString(json).getAsJsonArray()));
    }

    @SuppressWarnings("unchecked")
    void addRaw(Object value) {
        ((ArrayList<Object>) (ArrayList<?>) this).add(value);
    }

    /** The element at index as a JsonMap; an empty map when it is not an object. */
    public JsonMap getJsonMap(int index) {
        Object value = ((ArrayList<?>) this).get(index);
        return value instanceof JsonMap ? (JsonMap) value : new JsonMap();
    }
}
