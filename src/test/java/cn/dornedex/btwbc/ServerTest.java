package cn.dornedex.btwbc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dornedex.btwbc.app.HeadlinesApp;

import com.kongzue.baseokhttp.HttpRequest;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import server.Server;

/** Base of the app's tests: the replacement server runs in-process on a free loopback port and the app points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start(0);
        server.store.smsGap = 0;
        System.setProperty("api.server", server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loggedOut() {
        HeadlinesApp.Settings("login").clean();
    }

    /** Waits until every request sent so far is answered and its answer handled, so none lands in a later test. */
    @After
    public void settle() {
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpRequest.class, "CLIENT");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        waitFor(() -> true);
    }

    /** Creates an account on the server and stores its login as the app's own login does; returns the user_id. */
    protected static String logIn(String phone, String password) {
        String userId = server.store.addUser(phone, password);
        HeadlinesApp.Settings("login").set("user_id", userId).set("token", server.store.login(userId));
        return userId;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads), failing after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that from started, built from its intent as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Calls the swipe layout's refresh listener, as a finished pull does. */
    protected static void refresh(View swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
