package com.welralia.util.date;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats and durations as shown in the app.
 */
public final class DateUtils {
    /** Day format, e.g. 2020-05-01. */
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private DateUtils() {
    }

    /** A duration in seconds as days, hours, minutes and seconds, e.g. 90 gives "1分钟30秒". */
    public static String formatSeconds(long seconds) {
        long days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("天");
        if (days > 0 || hours > 0) sb.append(hours).append("小时");
        if (days > 0 || hours > 0 || minutes > 0) sb.append(minutes).append("分钟");
        return sb.append(seconds % 60).append("秒").toString();
    }
}
