// Stand-in for the Tencent ad SDK's SplashAD: not rebuilt; it serves a blank splash ad. Shown in the
// container it is presented and exposed, ticks down TICKS times (TICK_MS apart, on the main thread),
// then is dismissed; a tap on it counts as a click.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class SplashAD {
    private static final long TICK_MS = 500;
    private static final int TICKS = 3;
    private static final long EXPIRES_MS = 30 * 60 * 1000;
    private final Activity activity;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> ext = new HashMap<>();

    /**
     * skipContainer, posId and fetchDelay are ignored: no skip button, no fetch timeout, and
     * onNoAD never fires.
     */
    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(() -> {
            listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRES_MS);
            showAd(container);
        });
    }

    public void fetchAdOnly() {
        handler.post(() -> listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRES_MS));
    }

    public void showAd(ViewGroup container) {
        View ad = new View(activity);
        ad.setOnClickListener(v -> listener.onADClicked());
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        for (int i = 0; i < TICKS; i++) {
            final long left = (TICKS - i) * TICK_MS;
            handler.postDelayed(() -> listener.onADTick(left), i * TICK_MS);
        }
        handler.postDelayed(listener::onADDismissed, TICKS * TICK_MS);
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public String getECPMLevel() {
        return "";
    }
}
