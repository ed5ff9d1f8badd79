package com.qzonex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the host app's date formatting: times of the same day as the reference show as
 * "HH:mm", others as "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

    public static String getDisplayTime(long time) {
        return getDisplayTimeWithCalendar(time, Calendar.getInstance());
    }

    /**
     * The int time is in seconds.
     */
    public static String getDisplayTimeFromInt(int time) {
        return getDisplayTime(time * 1000L);
    }

    public static String getDisplayTimeWithCalendar(long time, Calendar now) {
        String pattern = isSameDay(time, now.getTimeInMillis()) ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(time1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(time2);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
