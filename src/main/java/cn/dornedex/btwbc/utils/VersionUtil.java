package cn.dornedex.btwbc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /** The installed versionName, e.g. "1.2.0"; "" if the package cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
