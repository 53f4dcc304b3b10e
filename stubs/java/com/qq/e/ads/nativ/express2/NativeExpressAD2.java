// Stand-in for the Tencent ad SDK's NativeExpressAD2: not rebuilt; loadAd(count) delivers that many
// blank ads on the main thread.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD2 {

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }

    private final Context context;
    private final AdLoadListener listener;
    private int heightDp;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Sizes in dp; a height of 0 means automatic. */
    public void setAdSize(int widthDp, int heightDp) {
        // widthDp is ignored; the blank ads always span their parent's width.
        this.heightDp = heightDp;
    }

    public void loadAd(final int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<NativeExpressADData2> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) ads.add(new NativeExpressADData2(context, heightDp));
            listener.onLoadSuccess(ads);
        });
    }
}
