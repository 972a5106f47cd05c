// Stand-in for TimeUtils of the utilcode library (1.x package com.blankj.utilcode.utils, not served):
// date and time text in the patterns the callers give, in the default locale and time zone.
package com.blankj.utilcode.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String millis2String(long millis, String pattern) {
        return date2String(new Date(millis), pattern);
    }

    /**
     * The date as "yyyy-MM-dd HH:mm:ss".
     */
    public static String date2String(Date date) {
        return date2String(date, DEFAULT_PATTERN);
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The parsed date, or null when time does not match the pattern.
     */
    public static Date string2Date(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The parsed time in milliseconds, or -1 when time does not match the pattern.
     */
    public static long string2Millis(String time, String pattern) {
        Date date = string2Date(time, pattern);
        return date == null ? -1 : date.getTime();
    }

    public static String getNowTimeString(String pattern) {
        return date2String(new Date(), pattern);
    }

    public static long getNowTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * The weekday name of the time, read with the pattern.
     */
    public static String getWeek(String time, String pattern) {
        return getWeek(string2Date(time, pattern));
    }

    public static String getWeek(long millis) {
        return getWeek(new Date(millis));
    }

    /**
     * The weekday name in the default locale, e.g. 星期一.
     */
    public static String getWeek(Date date) {
        return date2String(date, "EEEE");
    }
}
