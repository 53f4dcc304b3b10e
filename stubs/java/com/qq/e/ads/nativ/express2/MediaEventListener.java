// Stand-in for the Tencent ad SDK's express 2.0 MediaEventListener: not rebuilt; video ad callbacks
// (the blank ads served here have no video, so none fire).
package com.qq.e.ads.nativ.express2;

public interface MediaEventListener {
    void onVideoCache();

    void onVideoStart();

    void onVideoResume();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError();
}
