package cn.dornedex.btwbc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Now as 年月日时分秒, "yyyyMMddHHmmss". */
    public static String getCurrentDateNYRSFM3() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** Parses date with pattern into milliseconds since the epoch; 0 if it does not parse. */
    public static long getCustomType2Timestamp(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A time in ms as a label relative to now: 刚刚, N分钟前, N小时前, N天前, else the date. */
    public static String getStandardDate(long ms) {
        long diff = System.currentTimeMillis() - ms;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    /** Unix seconds (as text) formatted with pattern; "" when the text is not a number. */
    public static String getTimestamp2CustomType(String timestamp, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(timestamp.trim()) * 1000L));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }
}
