// Stand-in for NetEase UIKit's image picker Utils: not rebuilt; the status bar height in pixels.
package com.netease.nim.uikit.common.media.imagepicker;

import android.content.Context;

public final class Utils {
    public static int calcStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
