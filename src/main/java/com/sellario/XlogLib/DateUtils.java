/*
 * Formats and parses dates with a new SimpleDateFormat in the default locale for every call, so no
 * formatter instance is shared between threads.
 */
package com.sellario.XlogLib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：按格式取当前日期、解析日期、格式化毫秒
 */
public class DateUtils {

    public static String getCurrentDate(String pattern) {
        return dateFormat(System.currentTimeMillis(), pattern);
    }

    public static long getDateMillis(String date, String pattern) {
        try {
            // A string that cannot be parsed yields the current time instead of an exception, so a
            // failure reads as the present moment.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    public static String dateFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
