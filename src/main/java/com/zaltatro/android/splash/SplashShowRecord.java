package com.zaltatro.android.splash;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * How often splash ads showed today, kept in the preferences: the day the count belongs to (days
 * since the epoch, local time), the shows of that day, and the daily maximum the server gave.
 */
public class SplashShowRecord {
    static final String KEY_DAY = "splash_show_record_day";
    static final String KEY_TIMES = "splash_show_record_times";
    static final String KEY_MAX = "splash_show_record_max";

    /** Today as days since the epoch, in local time. */
    public static long today() {
        long now = System.currentTimeMillis();
        return (now + java.util.TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000);
    }

    /** {day, shows of that day, daily maximum}; the shows count 0 when the day kept is not today. */
    public static long[] readShowRecord() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        long day = prefs.getLong(KEY_DAY, 0L);
        long today = today();
        int times = day == today ? prefs.getInt(KEY_TIMES, 0) : 0;
        return new long[] {today, times, prefs.getInt(KEY_MAX, 0)};
    }

    public static void saveShowRecord(long day, int timesToday, int max) {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.putLong(KEY_DAY, day);
        prefs.putInt(KEY_TIMES, timesToday);
        prefs.putInt(KEY_MAX, max);
    }
}
