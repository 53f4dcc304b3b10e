package cn.dornedex.btwbc.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts without a Context at the call site: HeadlinesApp hands over the application context
 * at start.
 */
public class ToastUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Messages may come straight from a server's "msg": null or empty shows nothing. */
    public static void myToast(String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
