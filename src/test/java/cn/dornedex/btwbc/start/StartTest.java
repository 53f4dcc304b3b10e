/*
 * Drives the app's start-up path under Robolectric. The launcher intent opens WelcomeActivity,
 * which, with permissions granted, hands over to MainActivity and finishes; each bottom tab then
 * brings up its own fragment. A second case feeds a refused permission result and expects the
 * system app-details settings instead. launch is shared with AppStart and grants the four
 * permissions before the activity is built, so the splash takes the granted path.
 */
package cn.dornedex.btwbc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.WelcomeActivity;
import cn.dornedex.btwbc.ui.fragment.ChatFragment;
import cn.dornedex.btwbc.ui.fragment.FindFragment;
import cn.dornedex.btwbc.ui.fragment.FriendSFragment;
import cn.dornedex.btwbc.ui.fragment.HeadLineFragment;
import cn.dornedex.btwbc.ui.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends ServerTest {

    /** Starts the app from its launcher as a user does and opens each of the five tabs. */
    @Test
    public void launcherReachesMainAndEachTabShows() {
        WelcomeActivity welcome = launch();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The shadow only records the started intent and runs nothing, so MainActivity is built
        // from that intent here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.tv_headline, R.id.tv_find, R.id.tv_chat, R.id.tv_friends, R.id.tv_mine};
        Class<?>[] fragments = {HeadLineFragment.class, FindFragment.class, ChatFragment.class,
                FriendSFragment.class, MineFragment.class};
        // Clicking tab i must leave a fragment tagged "tab"+i. Tags of tabs not yet opened give
        // null and are skipped. Every fragment already made must be of its tab's class and be
        // visible only when it is the current tab.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs the posted fragment transaction so findFragmentByTag can see the new fragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab" + i) != null);
            for (int j = 0; j < tabs.length; j++) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + j);
                boolean shown = j == i;
                if (f == null) continue;
                assertTrue(fragments[j].isInstance(f));
                assertEquals(f + " visible", shown, f.isVisible());
                if (shown) assertEquals(View.VISIBLE, f.getView().getVisibility());
            }
        }
    }

    /** A refused permission leaves the splash for the app's settings page instead of the main screen. */
    @Test
    public void refusedPermissionsOpenTheAppSettings() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, so this reports READ_PHONE_STATE as refused.
        welcome.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{-1});
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(welcome).getNextStartedActivity().getAction());
        assertTrue(welcome.isFinishing());
    }

    static WelcomeActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Advances the main looper three seconds so delayed tasks posted during start-up run
        // before callers look for the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return welcome;
    }
}
