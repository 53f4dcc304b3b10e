/*
 * Launches the app under Robolectric against the replacement server as a user would, then clicks
 * each of the five main-screen tabs in turn and prints every visible non-empty text under that
 * tab's own label. It reuses StartTest.launch for the granted permissions and launcher intent.
 * MainActivity is then built by hand from the intent WelcomeActivity recorded as started.
 */
package cn.dornedex.btwbc.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the program (README): the replacement server, then the app from its launcher under Robolectric
 * (Application, WelcomeActivity, MainActivity), printing what each tab of the main screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends ServerTest {

    @Test
    public void run() {
        System.out.println("replacement server at " + server.base());
        WelcomeActivity welcome = StartTest.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        int[] tabs = {R.id.tv_headline, R.id.tv_find, R.id.tv_chat, R.id.tv_friends, R.id.tv_mine};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // Idles the main looper, sleeps a real second, then idles again, so results posted
            // from other threads during the sleep are run before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StringBuilder screen = new StringBuilder();
            texts(main.getWindow().getDecorView(), screen);
            System.out.println("== " + ((TextView) main.findViewById(tab)).getText() + " ==\n" + screen);
        }
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false for any view with a non-visible ancestor, so hidden branches are
        // skipped whole. Empty texts are left out, and each kept text is followed by " | ".
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
