package com.zaltatro.fanxing.core.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the live and game lists show them: a date in a given pattern, a month and day, and
 * whether a "yyyy-MM-dd HH:mm:ss" time falls in the current year.
 */
public class DateUtils2 {

    public static String formatDateWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** "MM-dd", e.g. "03-15". */
    public static String formatMonthDay(long timeMillis) {
        return formatDateWithPattern(new Date(timeMillis), "MM-dd");
    }

    /** Whether the "yyyy-MM-dd HH:mm:ss" time is in this year; false when it does not parse. */
    public static boolean isSameYearAsNow(String time) {
        if (time == null) {
            return false;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            Calendar then = Calendar.getInstance();
            then.setTime(date);
            return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        } catch (Exception e) {
            return false;
        }
    }
}
