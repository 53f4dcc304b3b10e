// Replacement for kongzue BaseFramework's settings store (BaseApp.Settings), written from this app's callers.
package com.kongzue.baseframework.util;

import android.content.Context;
import android.content.SharedPreferences;

/** A named key-value store kept in SharedPreferences of that name. */
public class Settings {
    private final SharedPreferences preferences;

    public Settings(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored text; "" when the key is missing. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public Settings set(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return this;
    }

    public void clean() {
        preferences.edit().clear().apply();
    }
}
