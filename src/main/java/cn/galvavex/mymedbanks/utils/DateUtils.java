package cn.galvavex.mymedbanks.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown on the screens, in the default time zone.
 */
public class DateUtils {

    /**
     * A moment with minutes, e.g. the last refresh time: "2017-07-14 10:40".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * A day given in seconds since the epoch, e.g. 1500000000 gives "2017-07-14" in UTC+8.
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * A message time given in seconds since the epoch, e.g. 1500000000 gives "2017-07-14 10:40" in
     * UTC+8.
     */
    public static String formatTime(long seconds) {
        return formatDate(new Date(seconds * 1000L));
    }
}
