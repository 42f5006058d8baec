package com.zaltatro.android.ksplugin;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time marks of closed or shown ads, and whether a mark is still inside the period the ad stays
 * hidden. A day mark is the local date ("yyyy-MM-dd": an ad closed or shown today stays hidden
 * until tomorrow); a time mark is the local time to the second ("yyyy-MM-dd HH:mm:ss"), hidden for
 * a number of days from it.
 */
public final class DisplayIntervalUtil {
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private DisplayIntervalUtil() {
    }

    /** The day mark of the last time shouldShow answered true. */
    private static String lastShownMark;

    /** True once a day: the first call of each day answers true, the later ones false. */
    public static synchronized boolean shouldShow() {
        String today = today();
        if (today.equals(lastShownMark)) {
            return false;
        }
        lastShownMark = today;
        return true;
    }

    /** Today's day mark. */
    public static String today() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date());
    }

    /** The mark a closed banner keeps: today's day mark. */
    public static String getCurrentMark() {
        return today();
    }

    /** Now, as a time mark. */
    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /** Now, in ms. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** True while the day mark is today; an empty mark is never within. */
    public static boolean isWithinInterval(String dayMark) {
        return !TextUtils.isEmpty(dayMark) && dayMark.equals(today());
    }

    /** True while the time in ms falls on today's date; 0 (never) is not within. */
    public static boolean isWithinInterval(long timeMs) {
        if (timeMs <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMs);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when {@code to} is less than {@code days} days after {@code from} (both time marks);
     * false when either does not parse.
     */
    public static boolean isWithinInterval(String from, String to, int days) {
        long start = parse(from);
        long end = parse(to);
        if (start < 0 || end < 0) {
            return false;
        }
        return end - start < days * DAY_MS;
    }

    private static long parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
