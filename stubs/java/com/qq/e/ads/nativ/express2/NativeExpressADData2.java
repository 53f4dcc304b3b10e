// Stand-in for the Tencent ad SDK's NativeExpressADData2: not rebuilt; one blank ad. render() reports
// success on the main thread (failure once destroyed); the view reports exposure when first attached
// and clicks when tapped.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class NativeExpressADData2 {
    private static final int AUTO_HEIGHT_DP = 60;
    private final View adView;
    private AdEventListener listener;
    private boolean exposed;
    private boolean destroyed;

    NativeExpressADData2(Context context, int heightDp) {
        adView = new View(context);
        int h = heightDp > 0 ? heightDp : AUTO_HEIGHT_DP;
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(h * context.getResources().getDisplayMetrics().density)));
        adView.setOnClickListener(v -> {
            if (listener != null) listener.onClick();
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!exposed && listener != null) {
                    exposed = true;
                    listener.onExposed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is dropped here, so no video callback ever fires; the SDK delivers them to it
     * for video ads.
     */
    public void setMediaListener(MediaEventListener listener) {
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (destroyed) listener.onRenderFail();
            else listener.onRenderSuccess();
        });
    }

    public View getAdView() {
        return adView;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Always empty here, where the SDK gives the ad's price level.
     */
    public String getECPMLevel() {
        return "";
    }

    public int getVideoDuration() {
        return 0;
    }
}
