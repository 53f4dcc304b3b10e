// Replacement for kongzue BaseFramework's BaseApp, written from this app's callers.
package com.kongzue.baseframework;

import android.app.Application;
import android.content.Context;

import com.kongzue.baseframework.util.Settings;

public class BaseApp<T extends BaseApp<T>> extends Application {
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    /** The app's store of that name (SharedPreferences). */
    public static Settings Settings(String name) {
        return new Settings(context, name);
    }
}
