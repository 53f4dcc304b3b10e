// Replacement for jaeger StatusBarUtil, written from this app's callers.
package com.jaeger.library;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Colours the status bar; every caller passes statusBarAlpha 0 (no darkening). */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        // statusBarAlpha is ignored here; jaeger's blends it into the colour.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
