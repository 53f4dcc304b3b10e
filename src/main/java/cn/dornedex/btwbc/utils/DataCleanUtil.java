/*
 * Measures and empties the app cache. getTotalCacheSize adds the internal cache folder to the
 * external one, when external storage is mounted, and formats the total. clearAllCache deletes
 * what is inside those folders but keeps the folders themselves.
 */
package cn.dornedex.btwbc.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** Size and clearing of the app's cache folders (internal and, when mounted, external). */
public class DataCleanUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null folder, or one that cannot be listed, is skipped without error.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // The folder is emptied first, because File.delete fails on a folder that still
                // holds files.
                deleteContents(f);
            }
            f.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles returns null for a plain file, so its own length is returned.
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** Under 1 KB counts as "0K" (nothing worth clearing); larger sizes get two decimals. */
    private static String getFormatSize(double size) {
        // Example: 1,572,864 bytes is 1536 KB; the loop below divides once more to 1.5, giving
        // "1.50MB". 500 bytes gives "0K".
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // The unit stops at TB, so larger sizes stay in TB with a value above 1024.
        while (kb >= 1024 && unit < units.length - 1) {
            kb /= 1024;
            unit++;
        }
        return new BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
