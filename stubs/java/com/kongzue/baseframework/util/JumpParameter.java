// Replacement for kongzue BaseFramework's JumpParameter, written from this app's callers.
package com.kongzue.baseframework.util;

import java.util.HashMap;
import java.util.Map;

/** Values handed in memory from one screen to the next. */
public class JumpParameter {
    private final Map<String, Object> values = new HashMap<>();

    public JumpParameter put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** The value as text; "" when the key is missing or null. */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
