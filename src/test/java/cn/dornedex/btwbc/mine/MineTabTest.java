package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.ForgetPWDActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 1 (the 我的 tab) and job 6 (change the password from it). */
public class MineTabTest extends ServerTest {
    static final int[] ENTRIES = {R.id.riv_portrait, R.id.ll_work, R.id.ll_fans, R.id.ll_collect, R.id.ll_help, R.id.ll_yes,
            R.id.ll_data, R.id.ll_password, R.id.ll_setting, R.id.ll_integral, R.id.rl_withdrawal};

    /** MainActivity from the launcher, switched to the 我的 tab; answers the tab's fragment. */
    static Fragment mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        return main.getSupportFragmentManager().findFragmentByTag("tab4");
    }

    @Test
    public void loggedOutShowsNotLoggedInAndEveryEntryOpensLogin() {
        Fragment mine = mineTab();
        assertEquals("未登录", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());
        for (int id : ENTRIES) {
            mine.getView().findViewById(id).performClick();
            Intent next = shadowOf(mine.getActivity()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void loggedInShowsNameUidAvatarAndBalance() {
        String uid = logIn("13800000001", "secret1");
        Map<String, Object> u = server.store.users.get(uid);
        u.put("nickname", "小明");
        u.put("avatar", "/files/p1.png");
        u.put("credit3", 1250L);
        Fragment mine = mineTab();
        TextView name = mine.getView().findViewById(R.id.tv_name);
        waitFor(() -> name.getText().toString().contains("UID"));
        assertEquals("小明   [UID:" + uid + "]", name.getText().toString());
        assertEquals("12.50", ((TextView) mine.getView().findViewById(R.id.tv_money)).getText().toString());
        // Glide's picture from the server, fitted to the view (the default and error pictures are 96 px).
        ImageView avatar = mine.getView().findViewById(R.id.riv_portrait);
        waitFor(() -> ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getWidth() == avatar.getWidth());
    }

    @Test
    public void withoutNicknameThePhoneShowsAndAnEndedLoginShowsTheServerMessage() {
        String uid = logIn("13800000003", "secret1");
        TextView name = mineTab().getView().findViewById(R.id.tv_name);
        waitFor(() -> name.getText().toString().contains("UID"));
        assertEquals("13800000003   [UID:" + uid + "]", name.getText().toString());

        HeadlinesApp.Settings("login").set("token", "ended");
        mineTab();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordEntryOpensForgetPassword() {
        logIn("13800000002", "secret1");
        Fragment mine = mineTab();
        mine.getView().findViewById(R.id.ll_password).performClick();
        Intent next = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertEquals(ForgetPWDActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ForgetPWDActivity.class, next).setup().get().findViewById(R.id.et_phone) != null);
    }
}
