/*
 * Runs each account job end to end: register, log in, reset the password, WeChat login followed by
 * phone binding, and the settings screen's cache, policy and logout actions. Screens are chained
 * by clicking and then building the next activity from the intent Robolectric recorded, because a
 * started activity is only recorded and never launched. Results are checked in three places: the
 * toast text, the login values kept under HeadlinesApp.Settings("login"), and the server's store
 * or a form posted straight to the server. The static helpers at the end are also used by the
 * other account tests.
 */
package cn.dornedex.btwbc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;


import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.BindPhoneActivity;
import cn.dornedex.btwbc.ui.activity.ForgetPWDActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.RegisterActivity;
import cn.dornedex.btwbc.ui.activity.SettingActivity;
import cn.dornedex.btwbc.ui.activity.policyActivity;
import cn.dornedex.btwbc.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The account jobs, each through the app's own screens against the in-process server. */
public class AccountTest extends ServerTest {

    @Test
    public void registerWithCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = next(login, R.id.tv_register, RegisterActivity.class);
        String code = getCode(reg, "13800000001");
        type(reg, R.id.et_password, "pw123456");
        type(reg, R.id.et_password_agin, "pw123456");
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        // Picks a code that is sure to differ from the issued one: 111111 if the server issued
        // 000000, otherwise 000000.
        type(reg, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.rl_register).performClick();
        waitForToast("验证码错误");
        // A refused code keeps the register screen open for another try.
        assertFalse(reg.isFinishing());

        type(reg, R.id.et_code, code);
        reg.findViewById(R.id.rl_register).performClick();
        waitForToast("注册成功");
        // Success closes both the register screen and the login screen beneath it.
        assertTrue(reg.isFinishing() && login.isFinishing());
        assertNotNull(userByPhone("13800000001"));
    }

    @Test
    public void logIn() {
        // addUser returns the new user's id, which the app must store after a successful login.
        String id = server.store.addUser("13800000002", "right1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000002");
        type(login, R.id.et_password, "wrong1");
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("账号或密码错误");
        // A failed login leaves the stored token empty.
        assertEquals("", HeadlinesApp.Settings("login").getString("token"));

        type(login, R.id.et_password, "right1");
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(id, HeadlinesApp.Settings("login").getString("user_id"));
        // Storing the token is not enough: the server itself must still accept it for this user.
        assertTrue(tokenValid(id, HeadlinesApp.Settings("login").getString("token")));
    }

    @Test
    public void resetPasswordThenLogIn() {
        String id = server.store.addUser("13800000003", "old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetPWDActivity forget = next(login, R.id.tv_forget, ForgetPWDActivity.class);
        String code = getCode(forget, "13800000003");
        type(forget, R.id.et_code, code);
        type(forget, R.id.et_password, "new123");
        forget.findViewById(R.id.rl_reset).performClick();
        waitForToast("密码修改成功");
        assertTrue(forget.isFinishing());

        type(login, R.id.et_phone, "13800000003");
        type(login, R.id.et_password, "new123");
        login.findViewById(R.id.tv_login).performClick();
        // The login screen is still open beneath the reset screen, so logging in there with the
        // new password proves the reset worked; the wait ends when the app stores the user id.
        waitFor(() -> id.equals(HeadlinesApp.Settings("login").getString("user_id")));
    }

    @Test
    public void weChatLoginThenBindPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric has no WeChat client, so the button only shows a toast; the test then
        // delivers WeChat's answer itself.
        login.findViewById(R.id.tv_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat answers the SendAuth request through the SDK's own channel to the app's WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 means success; the code ends up, prefixed with "wx:", as the new user's openid
        // (checked below).
        resp.errCode = 0;
        resp.code = "wx-auth-1";
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WXApi's intent handling checks for this token pair before it reads a response from the
        // bundle.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx";
        // send only starts an activity, so the intent Robolectric recorded is used to build
        // WXEntryActivity by hand.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // After handling the answer, WXEntryActivity closes without storing a token and opens the
        // bind-phone screen, read from its recorded intent below.
        waitFor(wx::isFinishing);
        assertTrue(HeadlinesApp.Settings("login").getString("token").isEmpty());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(wx).getNextStartedActivity()).setup().get();
        String code = getCode(bind, "13800000004");
        type(bind, R.id.et_code, code);
        type(bind, R.id.et_password, "bind12");
        type(bind, R.id.et_password_agin, "bind12");
        ((CheckBox) bind.findViewById(R.id.checkbox)).setChecked(true);
        bind.findViewById(R.id.rl_register).performClick();
        // Binding closes both the bind screen and the login screen, creates the user with the
        // WeChat openid, and logs that user in with a token the server accepts.
        waitFor(bind::isFinishing);
        assertTrue(login.isFinishing());
        Map<String, Object> u = userByPhone("13800000004");
        assertEquals("wx:wx-auth-1", u.get("openid"));
        assertEquals(u.get("user_id"), HeadlinesApp.Settings("login").getString("user_id"));
        assertTrue(tokenValid((String) u.get("user_id"), HeadlinesApp.Settings("login").getString("token")));
    }

    @Test
    public void settings() throws Exception {
        String id = logIn("13800000005", "pw0005");
        String token = HeadlinesApp.Settings("login").getString("token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        main.findViewById(R.id.ll_setting).performClick();
        // The intent is kept so that SettingActivity can be built again later and read the cache
        // size afresh.
        Intent toSettings = shadowOf(main).getNextStartedActivity();

        File cache = main.getCacheDir();
        // Both cache directories are emptied, so the screen starts from no cached data and shows
        // 0K.
        clear(cache);
        clear(main.getExternalCacheDir());
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        assertEquals("0K", text(set, R.id.tv_cache));
        assertEquals("v1.2.0", text(set, R.id.tv_version));
        set.findViewById(R.id.rl_cache).performClick();
        assertEquals("暂无本地缓存数据！", ShadowToast.getTextOfLatestToast());

        // A 2048-byte file is later shown as 2.00KB, so the size is counted in units of 1024
        // bytes.
        File file = new File(cache, "pictures/a.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // The first screen still shows 0K, so a new one is built to read the size again.
        set = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        assertEquals("2.00KB", text(set, R.id.tv_cache));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        set.findViewById(R.id.rl_cache).performClick();
        // Clearing asks for confirmation in a dialog; its positive button deletes the file and
        // resets the label.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos).performClick();
        assertEquals("本地缓存数据清理成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("0K", text(set, R.id.tv_cache));
        assertFalse(file.exists());

        set.findViewById(R.id.tv_privacy).performClick();
        policyActivity policy = Robolectric.buildActivity(policyActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/policy.html", shadowOf((WebView) policy.findViewById(R.id.tv_webview)).getLastLoadedUrl());
        // The asset must exist and not be empty: read() returns -1 at the end of the stream.
        assertTrue(policy.getAssets().open("policy.html").read() > 0);

        set.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos).performClick();
        waitForToast("退出登录成功");
        assertTrue(set.isFinishing());
        assertEquals("", HeadlinesApp.Settings("login").getString("user_id"));
        assertEquals("", HeadlinesApp.Settings("login").getString("token"));
        // The token saved before logout is used to show that logout also ended the login on the
        // server.
        assertFalse(tokenValid(id, token));
    }

    /**
     * Clicks a view, then builds the activity of the given class from the intent that the click
     * recorded.
     */
    static <T extends Activity> T next(Activity from, int clicked, Class<T> cls) {
        from.findViewById(clicked).performClick();
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Types the phone, taps the code button and answers the code the server issued. */
    static String getCode(Activity a, String phone) {
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.tv_code).performClick();
        waitFor(() -> !a.findViewById(R.id.tv_code).isEnabled());
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
        // Reading the issued code from the store lets tests type the real code without receiving
        // any message.
        return server.store.lastCode(phone);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }


    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Map<String, Object> userByPhone(String phone) {
        // A linear search over all stored users, matching the phone against the username field;
        // null when no user matches.
        for (Map<String, Object> u : server.store.users.values()) if (phone.equals(u.get("username"))) return u;
        return null;
    }

    /**
     * Depth-first: each entry's children are deleted before the entry itself, because File.delete
     * fails on a directory that is not empty. The directory passed in is kept, and a null
     * directory or a failed listing is skipped.
     */
    private static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) for (File f : files) {
            clear(f);
            f.delete();
        }
    }

    /** Asks the server itself whether it still accepts this login. */
    static boolean tokenValid(String userId, String token) {
        // Profile is used as a probe, and the result is a prefix match on the raw JSON, so it
        // counts as accepted only when the body begins with ret 200.
        return post("service", "App.User_User.Profile", "user_id", userId, "token", token).startsWith("{\"ret\":200");
    }

    /** Posts a form straight to the server (not through the app) and answers the body. */
    static String post(String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate name and value: post("service", "X", "user_id", "7") sends service=X
        // and user_id=7; an odd count throws ArrayIndexOutOfBoundsException before any request.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(server.base() + "/").post(form.build()).build())
                    .execute().body().string();
        } catch (Exception e) {
            // Any network or I/O failure becomes an AssertionError, so the calling test fails
            // without having to declare checked exceptions.
            throw new AssertionError(e);
        }
    }
}
