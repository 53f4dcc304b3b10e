package cn.dornedex.btwbc.utils;

import android.Manifest;

/**
 * WECHAT_APPID is used both to create the WeChat API and to register it, so the two always match.
 */
public class Constant {
    /** Asked before taking a photo. */
    public static final String[] PERMS_CAMERA = {Manifest.permission.CAMERA};

    /** WeChat open-platform app id: a placeholder, this build has no registered WeChat app. */
    public static final String WECHAT_APPID = "wx0000000000000000";

    /** Where a picture comes from, as chosen in PopupPhoto. */
    public enum Type {
        CAMERA, PHONE
    }
}
