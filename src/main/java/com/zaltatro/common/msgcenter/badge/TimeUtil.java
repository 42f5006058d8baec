/*
 * Static helpers that turn a timestamp in milliseconds, or in seconds for the relative formatters,
 * into display text and day comparisons based on the device clock and default time zone. The two
 * relative formatters share one flow. They normalise the unit, measure the gap to now, and then
 * return a fixed phrase, a count, a yesterday prefix plus a time, or a date pattern. The date
 * pattern drops the year when the timestamp is in the current year. isYesterday depends on
 * getYesterdayStart and getTodayStart for its local-midnight bounds. daysBetween and dayDifference
 * count calendar days by shifting by the zone's raw offset and dividing by one day's length.
 */
package com.zaltatro.common.msgcenter.badge;

import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Always asks for the hour and minute to be added when the result falls back to a full date.
     */
    public static String formatRelativeTime(long time) {
        return formatRelativeTimeOrDate(time, true);
    }

    private static String formatRelativeTimeOrDate(long time, boolean withTime) {
        String pattern;
        // A zero or negative input returns a placeholder before the clock is read.
        if (time <= 0) {
            return "00:00";
        }
        // values this small are taken as seconds
        if (time < 1000000000000L) {
            // For example, 1700000000 is below the threshold and becomes 1700000000000 ms; any
            // value already in milliseconds for a recent time is above it and is left alone.
            time *= 1000;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        long elapsed = System.currentTimeMillis() - time;
        // A future timestamp skips every relative phrase and gets a full date, which the same-year
        // check below may still shorten.
        if (elapsed <= 0) {
            pattern = !withTime ? "yy年M月d日" : "yy年M月d日 HH:mm";
        } else if (elapsed < 60000) {
            return "刚刚";
        } else {
            if (elapsed < 3600000) {
                // Integer division truncates, so an elapsed 125000 ms yields 2 minutes and 3599999
                // ms yields 59.
                return (elapsed / 60000) + " 分钟前";
            } else if (elapsed < 86400000) {
                return (elapsed / 3600000) + " 小时前";
            } else if (isYesterday(time)) {
                return new StringBuffer("昨天 ").append(formatDate(calendar.getTimeInMillis(), "HH:mm")).toString();
            } else {
                pattern = !withTime ? "yy年M月d日" : "yy年M月d日 HH:mm";
            }
        }
        Calendar instance = Calendar.getInstance();
        String sameYearPattern = withTime ? "M月d日 HH:mm" : "M月d日";
        // Field 1 is Calendar.YEAR; when it matches now, the year-free pattern replaces both the
        // future and the older-date patterns.
        if (calendar.get(1) == instance.get(1)) {
            pattern = sameYearPattern;
        }
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    /**
     * Hours are not capped, and the hour part appears only when it is nonzero. For example,
     * 3725000 ms gives 1, 2 and 5, which formats as 01:02:05, while 125000 ms gives 02:05.
     */
    public static String formatDuration(long millis) {
        long sixty = 60;
        long hours = millis / 3600000;
        long minutes = (millis / 60000) % sixty;
        long seconds = (millis / 1000) % sixty;
        if (hours > 0) {
            Object[] args = {Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)};
            return String.format("%02d:%02d:%02d", args);
        }
        Object[] shortArgs = {Long.valueOf(minutes), Long.valueOf(seconds)};
        return String.format("%02d:%02d", shortArgs);
    }

    public static String formatDate(long time, String format) {
        // Returns an empty string, not an exception, for a non-positive time or an empty pattern.
        return (time <= 0 || TextUtils.isEmpty(format)) ? "" : new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * Fields 1, 2, 5, 11, 12 and 13 are year, month, day of month, hour of day, minute and second.
     * On the first of a month, day 0 is resolved by the lenient Calendar into the last day of the
     * previous month. Milliseconds are not reset, so they keep the value read at creation.
     */
    public static Calendar getYesterdayStart() {
        Calendar instance = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        instance.set(1, now.get(1));
        instance.set(2, now.get(2));
        instance.set(5, now.get(5) - 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        return instance;
    }

    /**
     * Uses the same field setup as getYesterdayStart without the minus one, so it gives local
     * midnight today, with milliseconds left as read.
     */
    public static Calendar getTodayStart() {
        Calendar instance = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        instance.set(1, now.get(1));
        instance.set(2, now.get(2));
        instance.set(5, now.get(5));
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        return instance;
    }

    /**
     * Compares year, month and day of month after setting the same Time object to the input and
     * then to now, both in its current time zone.
     */
    public static boolean isSameDay(long time) {
        Time t = new Time();
        t.set(time);
        int year = t.year;
        int month = t.month;
        int monthDay = t.monthDay;
        t.set(System.currentTimeMillis());
        return year == t.year && month == t.month && monthDay == t.monthDay;
    }

    public static boolean isYesterday(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        Calendar yesterdayStart = getYesterdayStart();
        // Both bounds are strict, so a timestamp exactly at either boundary is not yesterday.
        return instance.before(getTodayStart()) && instance.after(yesterdayStart);
    }

    public static boolean isSameYear(long time) {
        Time t = new Time();
        t.set(time);
        int year = t.year;
        t.set(System.currentTimeMillis());
        return year == t.year;
    }

    /**
     * chineseFormat picks the patterns with CJK date characters; otherwise it uses
     * hyphen-separated ones. withTime decides whether HH:mm is appended.
     */
    public static String formatChatTime(long time, boolean withTime, boolean chineseFormat) {
        String pattern;
        if (time <= 0) {
            return "00:00";
        }
        // values this small are taken as seconds
        if (time < 1000000000000L) {
            time *= 1000;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed <= 0) {
            // Field 5 is only the day of month, so a future time with the same day number in any
            // month or year shows just HH:mm.
            if (instance.get(5) == Calendar.getInstance().get(5)) {
                return new SimpleDateFormat("HH:mm").format(instance.getTime());
            }
            pattern = withTime ? chineseFormat ? "yyyy年M月d日 HH:mm" : "yyyy-M-d HH:mm" : chineseFormat ? "yyyy年M月d日" : "yyyy-M-d";
        } else if (isYesterday(time)) {
            // Without withTime, only the prefix with its trailing space is returned.
            return withTime ? "昨天 " + new SimpleDateFormat("HH:mm").format(instance.getTime()) : "昨天 ";
        } else if (elapsed < 86400000) {
            return new SimpleDateFormat("HH:mm").format(instance.getTime());
        } else {
            pattern = withTime ? chineseFormat ? "yyyy年M月d日 HH:mm" : "yyyy-M-d HH:mm" : chineseFormat ? "yyyy年M月d日" : "yyyy-M-d";
        }
        Calendar now = Calendar.getInstance();
        String sameYearPattern = withTime ? chineseFormat ? "M月d日 HH:mm" : "M-d HH:mm" : chineseFormat ? "M月d日" : "M-d";
        if (instance.get(1) == now.get(1)) {
            pattern = sameYearPattern;
        }
        return new SimpleDateFormat(pattern).format(instance.getTime());
    }

    /**
     * Always returns a non-negative count because the arguments are swapped when out of order;
     * logging only runs in debug builds.
     */
    public static int daysBetween(long smallTime, long bigTime) {
        if (DebugLog.isDebug) {
            DebugLog.debug("KtvTimeUtil", "daysBetween smallTime=" + DateUtils2.formatTime(smallTime));
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("KtvTimeUtil", "daysBetween bigTime=" + DateUtils2.formatTime(bigTime));
        }
        if (smallTime > bigTime) {
            // swap without a temporary
            long sum = smallTime + bigTime;
            bigTime = sum - bigTime;
            smallTime = sum - bigTime;
        }
        // The raw offset ignores daylight saving. At UTC+8, 28800000 ms is added so day boundaries
        // fall at local midnight: 23:00 one day and 01:00 the next gives 1.
        long smallLocal = smallTime + TimeZone.getDefault().getRawOffset();
        int bigDays = (int) ((bigTime + TimeZone.getDefault().getRawOffset()) / 86400000);
        int smallDays = (int) (smallLocal / 86400000);
        if (DebugLog.isDebug) {
            DebugLog.debug("KtvTimeUtil", "daysBetween d1-d2=" + (bigDays - smallDays));
        }
        return bigDays - smallDays;
    }

    /**
     * Uses the same day arithmetic as daysBetween but without the swap or logging, so the result
     * is negative when end is before start.
     */
    public static int dayDifference(long start, long end) {
        long startLocal = start + TimeZone.getDefault().getRawOffset();
        return ((int) ((end + TimeZone.getDefault().getRawOffset()) / 86400000)) - ((int) (startLocal / 86400000));
    }

    /**
     * Month and day are zero-padded here, unlike the relative formatters.
     */
    public static String getCurrentDateString() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy年MM月dd日").format(instance.getTime());
    }
}
