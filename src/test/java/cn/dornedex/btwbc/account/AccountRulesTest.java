/*
 * Checks the rules under the account screens with real activities under Robolectric against the
 * in-process server: the verification-code button's checks and countdown, the order of the
 * register form's checks, and the message shown when the server refuses a stored login. The
 * countdown test polls the button label every 100 ms and idles the main looper between reads,
 * because label updates posted there only run when it is idled. Toast text and the server store
 * are the evidence in each case.
 */
package cn.dornedex.btwbc.account;

import static cn.dornedex.btwbc.account.AccountTest.type;
import static cn.dornedex.btwbc.account.AccountTest.userByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the account jobs rest on: the code button, the register form's checks, a refused login. */
public class AccountRulesTest extends ServerTest {

    /** The countdown runs on its own thread sleeping real seconds, so this waits about a minute. */
    @Test
    public void codeButtonCountsDownAMinute() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView button = reg.findViewById(R.id.tv_code);
        button.performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        // Seven digits fails the phone check.
        type(reg, R.id.et_phone, "1380000");
        button.performClick();
        assertEquals("手机号输入不正确！", ShadowToast.getTextOfLatestToast());
        // No code was stored for the short number, so the phone checks run before any request is
        // made.
        assertNull(server.store.lastCode("1380000"));

        type(reg, R.id.et_phone, "13900000001");
        button.performClick();
        // Reading starts only once the button is disabled, so the first label read is the full
        // count.
        waitFor(() -> !button.isEnabled());
        List<Integer> shown = new ArrayList<>();
        long start = System.currentTimeMillis();
        // The 65 s cap gives the 60 s countdown some slack and stops a button that never
        // re-enables from hanging the test.
        while (!button.isEnabled() && System.currentTimeMillis() < start + 65000) {
            // A label such as "42s" becomes 42 once the "s" is stripped.
            int left = Integer.parseInt(button.getText().toString().replace("s", ""));
            // A value is recorded only when it differs from the last one, so shown holds each tick
            // once, e.g. 60, 59, ..., 1.
            if (shown.isEmpty() || shown.get(shown.size() - 1) != left) shown.add(left);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long took = System.currentTimeMillis() - start;
        // A count from 60 down to 1 at one step per second cannot end in under 58 s, so a faster
        // finish would mean the ticks are not real seconds.
        assertTrue("took " + took, took > 58000 && button.isEnabled());
        assertEquals("重新获取验证码", button.getText().toString());
        assertEquals(60, (int) shown.get(0));
        assertEquals(1, (int) shown.get(shown.size() - 1));
        // Strictly falling values and more than 50 entries between 60 and 1 mean few ticks were
        // skipped and none repeated.
        for (int i = 1; i < shown.size(); i++) assertTrue(shown.toString(), shown.get(i) < shown.get(i - 1));
        assertTrue(shown.toString(), shown.size() > 50);

        // Once the countdown has ended, a second press starts it again from 60.
        button.performClick();
        waitFor(() -> !button.isEnabled());
        assertEquals("60s", button.getText().toString());
    }

    @Test
    public void registerFormChecksInOrder() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each step fills one more field and expects the message of the next check that fails.
        // Filling only the first password still gives the password message, so that check also
        // covers the repeat field. The padded " abc123 " passes the equality check, so the
        // comparison ignores the surrounding spaces.
        String[][] steps = {{"", "请输入手机号码"}, {"et_phone", "请输入验证码"}, {"et_code", "请输入账号密码"},
                {"et_password", "请输入账号密码"}, {"et_password_agin", "请输入两次相同密码"}, {"same", "请勾选服务协议"}};
        for (String[] step : steps) {
            switch (step[0]) {
                case "et_phone": type(reg, R.id.et_phone, "13900000002"); break;
                case "et_code": type(reg, R.id.et_code, "123456"); break;
                case "et_password": type(reg, R.id.et_password, "abc123"); break;
                case "et_password_agin": type(reg, R.id.et_password_agin, "abc124"); break;
                case "same": type(reg, R.id.et_password_agin, " abc123 "); break;
            }
            reg.findViewById(R.id.rl_register).performClick();
            // The step name is the assertion message, so a failure shows which step got the wrong
            // toast.
            assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        reg.findViewById(R.id.rl_register).performClick();
        // With every check passed, the request reaches the server, which refuses the made-up code
        // 123456, so no user is created.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(userByPhone("13900000002"));
    }

    @Test
    public void refusedTokenShowsServerMessage() {
        // Logging out directly with the server leaves the app holding a token the server no longer
        // accepts, so opening the mine tab must show the server's own message.
        String id = logIn("13900000003", "pw0003");
        String token = HeadlinesApp.Settings("login").getString("token");
        AccountTest.post("service", "App.User_User.Loginout", "user_id", id, "token", token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
