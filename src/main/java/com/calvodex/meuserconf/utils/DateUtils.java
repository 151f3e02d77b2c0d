package com.calvodex.meuserconf.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and day arithmetic shared by the screens.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * For example "Mar 04, 2015".
     */
    public static String getCurrentDateInSpecificFormat(Calendar calendar) {
        return new SimpleDateFormat("MMM dd, yyyy").format(calendar.getTime());
    }

    /**
     * 12-hour time with the marker, for example "02:30 PM".
     */
    public static String getTimeAsString(Date date) {
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    /**
     * Whole calendar days from the day of from to the day of to; the time of day does not count.
     * For example 23:00 on Mar 4 to 01:00 on Mar 5 gives 1, and the same day gives 0.
     */
    public static int getDayDiff(Date from, Date to) {
        long fromDay = startOfDay(from).getTimeInMillis();
        long toDay = startOfDay(to).getTimeInMillis();
        // both are midnights; rounding absorbs a daylight-saving hour between them
        return (int) Math.round((toDay - fromDay) / (double) DAY_MILLIS);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
