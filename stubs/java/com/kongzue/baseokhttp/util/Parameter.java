// Replacement for kongzue BaseOkHttp's Parameter, written from this app's callers.
package com.kongzue.baseokhttp.util;

import java.util.LinkedHashMap;

/** Form fields in order; adding a key again replaces its value. */
public class Parameter extends LinkedHashMap<String, String> {
    public Parameter add(String key, String value) {
        put(key, value);
        return this;
    }
}
