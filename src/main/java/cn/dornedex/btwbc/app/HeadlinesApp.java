package cn.dornedex.btwbc.app;

import com.kongzue.baseframework.BaseApp;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import cn.dornedex.btwbc.utils.ToastUtil;

/** The Application: the "login" store comes from BaseApp; here the start-up set-up. */
public class HeadlinesApp extends BaseApp<HeadlinesApp> {
    /** Bugly app id: a placeholder, this build has no Bugly account (its reports and checks get no answer). */
    private static final String BUGLY_APP_ID = "0000000000";

    @Override
    public void onCreate() {
        // BaseApp's own start-up runs first, so the Settings store is ready before anything below
        // uses it.
        super.onCreate();
        ToastUtil.init(this);
        // Upgrades are only checked when the user asks (SettingActivity's version row).
        Beta.autoCheckUpgrade = false;
        // Set up at once (default: 3 s later), so a check right after start is answered.
        Beta.initDelay = 0;
        // Bugly starts last because the Beta fields above are read at init; false turns its debug
        // mode off.
        Bugly.init(this, BUGLY_APP_ID, false);
    }
}
