/*
 * Shared steps for the 我的 tests: build MainActivity on the 我的 tab, open the screen a click
 * started, fill text fields, drive picker dialogs, and build server rows and times. mineTab()
 * makes a new activity on each call, so the tab reflects the login and server state at that
 * moment; fromMine() chains it with next().
 */
package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** The 我的 tab and the screens it opens. */
abstract class MineTest extends ServerTest {

    /** MainActivity from the launcher, switched to the 我的 tab; answers the tab's view. */
    static View mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        return main.getSupportFragmentManager().findFragmentByTag("tab4").getView();
    }

    /** The screen just started (by any screen), built from its intent. */
    static <T extends Activity> T next(Class<T> type) {
        // Robolectric records each started intent and this takes the next one, so a test that
        // clicks twice must call next() twice to check the second screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the recorded intent, so it gets the extras the app sent.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static <T extends Activity> T fromMine(int entry, Class<T> type) {
        mineTab().findViewById(entry).performClick();
        return next(type);
    }

    /** With api.server pointed away after page 1: page 2 and then a pull fail; the 20 rows stay and the spinner stops. */
    static SwipeRefreshLayout failuresKeepTheRows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe);
        try {
            waitFor(() -> list.getAdapter().getItemCount() == 20);
            assertEquals(View.VISIBLE, list.getVisibility());
            swipe.setRefreshing(true);
            refresh(swipe);
            waitFor(() -> !swipe.isRefreshing());
            // The failed page 2 and the failed pull must not hide the list that page 1 filled.
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            // Restored in finally, so a failed assertion still leaves later tests talking to the
            // test server.
            System.setProperty("api.server", server.base());
        }
        return swipe;
    }



    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Opens the picker from row, turns its wheel to index and confirms. */
    static void pick(Activity a, int row, int index) {
        a.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker found in the dialog's view tree is the one turned.
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(index);
        picker.findViewById(R.id.tv_finish).performClick();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, parent before children: returns the view itself if it matches, otherwise
        // the first match among its descendants in that order, and null when none matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key then value, and keys must be Strings; an odd count throws at
        // kv[i + 1]. A repeated key keeps its first position with the last value, e.g. row("a", 1,
        // "b", 2, "a", 3) gives {a=3, b=2}.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long now() {
        // Unix time in whole seconds, truncated.
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds) {
        // seconds * 1000 turns unix seconds into the milliseconds Date expects; the text uses the
        // JVM's default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
    }
}
