/*
 * Formats a duration in milliseconds as mm:ss.
 */
package com.sellario.MediaLib.utils;

import java.util.Locale;

/**
 * 时间格式化工具
 */
public class TimeFormatUtils {

    private TimeFormatUtils() {
    }

    /**
     * 毫秒转成 mm:ss
     */
    public static String timeParse(long duration) {
        // Partial seconds are truncated: 125999 ms gives 125 s, shown as 02:05. Minutes are not
        // capped, so 6000000 ms shows as 100:00.
        long totalSeconds = duration / 1000;
        long minute = totalSeconds / 60;
        long second = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
