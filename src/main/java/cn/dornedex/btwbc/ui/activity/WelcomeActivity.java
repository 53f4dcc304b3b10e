/*
 * Splash screen that requests a splash ad and then moves on to MainActivity. On Android M and
 * later it first checks four runtime permissions and fetches the ad only if all are granted;
 * otherwise it opens the app's settings page and finishes. The ad SDK reports back through the
 * SplashADListener callbacks: onADDismissed goes through next(), whose canJump flag is toggled by
 * onPause and onResume, while onNoAD waits out a minimum splash time before leaving. When
 * loadAdOnly is set, a panel with close, display and refresh buttons lets the ad be fetched and
 * shown in separate steps.
 */
package cn.dornedex.btwbc.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornedex.btwbc.R;

import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity implements SplashADListener, View.OnClickListener {
    private ViewGroup container;
    private TextView skipView;
    private ImageView splashHolder;
    /**
     * Format for the skip label, filled with the whole seconds left in onADTick.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * Gate used by next(): it is false while paused, so a dismiss that happens in the background
     * only arms it, and the jump happens on the next onResume.
     */
    public boolean canJump = false;
    private SplashAD splashAD;
    private LinearLayout loadAdOnlyView;
    private Button loadAdOnlyCloseButton;
    private Button loadAdOnlyDisplayButton;
    private Button loadAdOnlyRefreshButton;
    private TextView loadAdOnlyStatusTextView;
    /**
     * When false, the screen finishes without starting MainActivity.
     */
    private boolean needStartMainActivity = true;

    /**
     * Selects fetch-only mode: the ad is fetched with fetchAdOnly and shown from the display
     * button instead of at once.
     */
    private boolean loadAdOnly = false;
    /**
     * Set by the display button so a later onNoAD takes the timed-exit path instead of only
     * writing the error to the status text.
     */
    private boolean showingAd = false;
    /**
     * Minimum time in milliseconds, counted from fetchSplashADTime, that the splash stays up
     * before onNoAD moves on.
     */
    private int minSplashTimeWhenNoAD = 2000;
    /**
     * Wall-clock time of the latest fetch, set in fetchSplashAD and read by onNoAD.
     */
    private long fetchSplashADTime = 0;
    /**
     * Main-thread handler for the delayed exit in onNoAD; its pending messages are cleared in
     * onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initViews() {
        container = this.findViewById(R.id.splash_container);
        splashHolder = findViewById(R.id.splash_holder);
        loadAdOnlyView = findViewById(R.id.splash_load_ad_only);
        loadAdOnlyCloseButton = findViewById(R.id.splash_load_ad_close);
        loadAdOnlyDisplayButton = findViewById(R.id.splash_load_ad_display);
        loadAdOnlyRefreshButton = findViewById(R.id.splash_load_ad_refresh);
        loadAdOnlyStatusTextView = findViewById(R.id.splash_load_ad_status);

    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // This activity handles all three panel buttons in onClick.
        loadAdOnlyCloseButton.setOnClickListener(this);
        loadAdOnlyDisplayButton.setOnClickListener(this);
        loadAdOnlyRefreshButton.setOnClickListener(this);
        //申请广告授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            fetchSplashAD(this, container, skipView, "YOUR_LEGACY_SPLASH_POS_ID", this, 0);
        }
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_load_ad_close:
                finish();
                break;
            case R.id.splash_load_ad_display:
                loadAdOnlyView.setVisibility(View.GONE);
                showingAd = true;
                // Shows the ad fetched earlier by fetchAdOnly in the large container.
                splashAD.showAd(container);
                break;
            case R.id.splash_load_ad_refresh:
                showingAd = false;
                // Starts a new fetch-only request; the display button stays disabled until
                // onADLoaded enables it again.
                splashAD.fetchAdOnly();
                loadAdOnlyStatusTextView.setText("广告加载中...");
                loadAdOnlyDisplayButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void onADClicked() {
        // Uses an empty string when the SDK returns no extra map.
        Object clickUrl = splashAD.getExt() != null ? splashAD.getExt().get("clickUrl") : "";
        Log.i("开屏广告", "SplashADClicked clickUrl: " + clickUrl);
    }

    @Override
    public void onADDismissed() {
        Log.i("开屏广告", "SplashADDismissed");
        next();
    }

    @Override
    public void onADExposure() {
        Log.i("开屏广告", "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i("开屏广告", "SplashADFetch expireTimestamp: " + expireTimestamp + ", eCPMLevel = " + splashAD.getECPMLevel());
        if (loadAdOnly) {
            // Button setEnabled
            loadAdOnlyDisplayButton.setEnabled(true);
            // expireTimestamp is compared against SystemClock.elapsedRealtime, so the difference
            // is the time left; e.g. 125000 ms gives 125 s, shown as 2分5秒.
            long expireInSecond = (expireTimestamp - SystemClock.elapsedRealtime()) / 1000;
            loadAdOnlyStatusTextView.setText("加载成功" + "," + "广告将在:" + expireInSecond / 60 + "分" + (expireInSecond - 60 * (expireInSecond / 60)) + "秒后过期，请在此之前展示(showAd)");
        }
    }

    @Override
    public void onADPresent() {
        Log.i("开屏广告", "SplashADPresent");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("开屏广告", "SplashADTick " + millisUntilFinished + "ms");
        if (skipView != null) {
            // Rounds the remaining time to the nearest second, e.g. 2600 ms shows 3 and 2400 ms
            // shows 2.
            skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
        }
    }

    @Override
    public void onNoAD(AdError adError) {    //广告加载失败
        String loadAdError = String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg());
        Log.i("AD_DEMO", loadAdError);
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // In fetch-only mode, before the ad has been asked to show, the error is only displayed
        // and the screen stays open.
        if (loadAdOnly && !showingAd) {
            loadAdOnlyStatusTextView.setText(loadAdError);
        } else {
            long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;
            // Keeps the splash up for at least minSplashTimeWhenNoAD: a failure after 500 ms waits
            // 1500 ms more, while one after 2500 ms waits 0.
            long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (needStartMainActivity) {
                        WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    }
                    // Unlike next(), this path does not consult canJump before finishing.
                    WelcomeActivity.this.finish();
                }
            }, shouldDelayMills);
        }
    }

    /**
     * When the gate is armed, starts MainActivity if needStartMainActivity and finishes; otherwise it
     * only arms the gate.
     */
    private void next() {
        // Dismissed while visible after onResume has armed canJump, the screen leaves at once;
        // dismissed while paused, when canJump is false, next() only arms the flag, and onResume
        // calls next() again to leave.
        if (canJump) {
            if (needStartMainActivity) {
                this.startActivity(new Intent(this, MainActivity.class));
            }
            this.finish();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops next() from leaving the screen while it is not in the foreground.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Completes a jump that was deferred while paused; on the first resume canJump is still
        // false, so only the flag is set.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed exit from onNoAD so it does not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 屏蔽返回键和Home键，只有在仅加载广告的面板可见时才允许返回。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (keyCode == KeyEvent.KEYCODE_BACK && loadAdOnlyView.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拉取开屏广告。
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长，设为0表示使用SDK默认的超时时长。
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
                               String posId, SplashADListener adListener, int fetchDelay) {
        // Records the start time from which onNoAD measures its minimum splash delay.
        fetchSplashADTime = System.currentTimeMillis();

        splashAD = new SplashAD(activity, skipContainer, posId, adListener, fetchDelay);
        // Fetch-only mode leaves showing to the display button; otherwise the SDK fetches the ad
        // and shows it in the container itself.
        if (loadAdOnly) {
            splashAD.fetchAdOnly();
        } else {
            splashAD.fetchAndShowIn(adContainer);
        }
    }

    /**
     * 检查广告所需的权限，缺少时先申请，否则直接拉取广告。
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted, so the request below asks for just those.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, container, skipView, "YOUR_SPLASH_POS_ID", this, 0);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult checks before fetching.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns true only if no result is PERMISSION_DENIED; an empty array, which Android can
     * deliver when the request is interrupted, also returns true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code or any denied permission goes to the else branch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, skipView, "YOUR_SPLASH_POS_ID", this, 0);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            // Opens this app's details page in system settings so the user can grant permissions,
            // then finishes without starting MainActivity.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            this.finish();
        }
    }
}
