package cn.galvavex.mymedbanks.utils;

import com.blankj.utilcode.utils.TimeUtils;

import java.util.Date;

/**
 * Date texts shown on the screens, in the default time zone.
 */
public class DateUtils {

    /**
     * A moment with minutes, e.g. the last refresh time: "2017-07-14 10:40".
     */
    public static String formatDate(Date date) {
        return TimeUtils.date2String(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * A day given in seconds since the epoch, e.g. 1500000000 gives "2017-07-14" in UTC+8.
     */
    public static String formatDate(long seconds) {
        return TimeUtils.millis2String(seconds * 1000L, "yyyy-MM-dd");
    }

    /**
     * A message time given in seconds since the epoch, e.g. 1500000000 gives "2017-07-14 10:40" in
     * UTC+8.
     */
    public static String formatTime(long seconds) {
        return formatDate(new Date(seconds * 1000L));
    }
}
