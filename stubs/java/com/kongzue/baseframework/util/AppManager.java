// Replacement for kongzue BaseFramework's AppManager, written from this app's callers.
package com.kongzue.baseframework.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities; BaseActivity adds itself on create and removes itself on destroy. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity of exactly this class. */
    public void killActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) activity.finish();
        }
    }
}
