/*
 * Drives the 我的 tab of MainActivity against the test server. Logged out, every entry leads to
 * LoginActivity. Logged in, the tab shows the stored nickname (or the phone when there is none)
 * with the UID, the avatar and the balance. An ended token brings the server's message as a toast,
 * and a logout from the settings screen resets the tab. Each test logs in with its own phone
 * number and edits that user's record in server.store before building the tab, because the tab
 * reads the profile when it opens.
 */
package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.ForgetPWDActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.SettingActivity;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 1 (the 我的 tab) and job 6 (change the password from it). */
public class MineTabTest extends MineTest {

    @Test
    public void loggedOutShowsNotLoggedInAndEveryEntryOpensLogin() {
        View tab = mineTab();
        assertEquals("未登录", text(tab, R.id.tv_name));
        // Each click must start LoginActivity on its own; next() takes that start and checks it
        // before the following entry is clicked.
        for (int id : new int[]{R.id.riv_portrait, R.id.ll_work, R.id.ll_fans, R.id.ll_collect, R.id.ll_help, R.id.ll_yes,
                R.id.ll_data, R.id.ll_password, R.id.ll_setting, R.id.ll_integral, R.id.rl_withdrawal}) {
            tab.findViewById(id).performClick();
            next(LoginActivity.class);
        }
    }

    @Test
    public void loggedInShowsNameUidAvatarAndBalance() {
        String uid = logIn("13800000001", "secret1");
        Map<String, Object> u = server.store.users.get(uid);
        u.put("nickname", "小明");
        u.put("avatar", "/files/p1.png");
        // credit3 is kept in hundredths: 1250 shows as 12.50.
        u.put("credit3", 1250L);
        View tab = mineTab();
        // The profile arrives asynchronously and the name line has no UID until it does, so the
        // check waits for it.
        waitFor(() -> text(tab, R.id.tv_name).contains("UID"));
        assertEquals("小明   [UID:" + uid + "]", text(tab, R.id.tv_name));
        assertEquals("12.50", text(tab, R.id.tv_money));
        // Glide's picture from the server, fitted to the view (the default and error pictures are 96 px).
        ImageView avatar = tab.findViewById(R.id.riv_portrait);
        waitFor(() -> ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getWidth() == avatar.getWidth());
    }

    @Test
    public void withoutNicknameThePhoneShowsAndAnEndedLoginShowsTheServerMessage() {
        String uid = logIn("13800000003", "secret1");
        TextView name = mineTab().findViewById(R.id.tv_name);
        waitFor(() -> name.getText().toString().equals("13800000003   [UID:" + uid + "]"));
        // Replaces the saved login token so the next profile request is refused; a fresh tab is
        // built to make that request.
        HeadlinesApp.Settings("login").set("token", "ended");
        mineTab();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordEntryOpensForgetPassword() {
        logIn("13800000002", "secret1");
        fromMine(R.id.ll_password, ForgetPWDActivity.class);
    }

    @Test
    public void afterLogoutTheTabNoLongerShowsTheBalance() {
        String uid = logIn("13800000004", "secret1");
        server.store.users.get(uid).put("credit3", 1250L);
        // Built by hand instead of with mineTab() so this same MainActivity can be paused and
        // resumed around the settings screen; the tab view taken here is the one checked after
        // logout.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tv_mine).performClick();
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("tab4").getView();
        waitFor(() -> "12.50".equals(text(tab, R.id.tv_money)));

        tab.findViewById(R.id.ll_setting).performClick();
        main.pause();
        SettingActivity set = next(SettingActivity.class);
        set.findViewById(R.id.btn_submit).performClick();
        // Confirms the logout dialog. MainActivity is resumed only after the settings screen
        // finishes, so the tab reloads with no login.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos).performClick();
        waitFor(set::isFinishing);
        main.resume();
        assertEquals("未登录", text(tab, R.id.tv_name));
        assertEquals("0", text(tab, R.id.tv_money));
    }
}
