// Stand-in for the Tencent ad SDK's express 2.0 AdEventListener: not rebuilt; one ad's callbacks.
package com.qq.e.ads.nativ.express2;

public interface AdEventListener {
    void onClick();

    void onExposed();

    void onRenderSuccess();

    void onRenderFail();

    void onAdClosed();
}
