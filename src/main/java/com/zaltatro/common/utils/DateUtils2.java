package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.prefs.PreferenceManager2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app writes them ("yyyy-MM-dd", "yyyyMMdd"...), and day comparisons in local time.
 */
public final class DateUtils2 {

    private DateUtils2() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /** "yyyy-MM-dd" of the day. */
    public static String formatDate(Calendar calendar) {
        return calendar == null ? "" : format(calendar.getTime(), "yyyy-MM-dd");
    }

    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
            "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * The day in the Chinese calendar, as "腊月初八" ("闰" before a leap month). The system's
     * Chinese calendar (Android 7 and later) reckons it; earlier systems give "".
     */
    public static String formatLunar(Calendar calendar) {
        if (calendar == null || android.os.Build.VERSION.SDK_INT < 24) {
            return "";
        }
        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(calendar.getTime());
        int month = lunar.get(android.icu.util.ChineseCalendar.MONTH);
        int day = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        boolean leap = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
        String dayName;
        if (day == 10) {
            dayName = "初十";
        } else if (day == 20) {
            dayName = "二十";
        } else if (day == 30) {
            dayName = "三十";
        } else {
            dayName = LUNAR_DAY_TENS[day / 10] + LUNAR_DAY_UNITS[day % 10 - 1];
        }
        return (leap ? "闰" : "") + LUNAR_MONTHS[month] + dayName;
    }

    /** A time given as text (seconds or milliseconds since 1970) as "yyyy-MM-dd". */
    /** The age today of a "yyyy-MM-dd" birthday, as text; "" if it can't be read. */
    public static String formatAge(String birthday) {
        return com.zaltatro.common.useraccount.utils.UserAccountUtils.formatAge(0, birthday);
    }

    public static String formatDate(String timestamp) {
        return formatTimestamp(timestamp);
    }

    public static String formatTime(long timeMillis, String pattern) {
        return format(new Date(timeMillis), pattern);
    }

    public static String format(String pattern, long timeMillis) {
        return formatTime(timeMillis, pattern);
    }

    /** The moment given in seconds since the epoch, in the pattern. */
    public static String format(long seconds, String pattern) {
        return formatTime(seconds * 1000L, pattern);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long timeMillis) {
        return formatTime(timeMillis, "yyyy-MM-dd HH:mm:ss");
    }

    /** A time in seconds or milliseconds since 1970, given as text, as "yyyy-MM-dd"; other text as it is. */
    public static String formatTimestamp(String timestamp) {
        long t = StringUtils.parseLong(timestamp, -1);
        if (t < 0) {
            return timestamp == null ? "" : timestamp;
        }
        return formatTime(t < 100000000000L ? t * 1000 : t, "yyyy-MM-dd");
    }

    /** "yyyyMMdd" of today. */
    public static String getToday() {
        return formatTime(System.currentTimeMillis(), "yyyyMMdd");
    }

    public static String getDateString() {
        return getToday();
    }

    /** "yyyy-MM-dd" of today. */
    public static String getCurrentDate() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String getTodayDate() {
        return getCurrentDate();
    }

    /** "yyyyMM" of this month. */
    public static String getCurrentMonth() {
        return formatTime(System.currentTimeMillis(), "yyyyMM");
    }

    /** Today's day of the month. */
    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Today as the number yyyyMMdd. */
    public static int getTodayKey() {
        return Integer.parseInt(getToday());
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Midnight at the start of today, in milliseconds. */
    public static long getTodayStartTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The calendar days from the day of from to the day of to (both in ms): 0 on the same day, 1 on
     * the next, negative when to lies before from.
     */
    public static int getIntervalDays(long from, long to) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(from);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(to);
        for (Calendar c : new Calendar[]{start, end}) {
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Date a, Date b) {
        return a != null && b != null && isSameDay(a.getTime(), b.getTime());
    }

    public static boolean isSameDay(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    public static boolean isSamePeriod(long a, long b) {
        return isSameDay(a, b);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    /** True when today is the month and day of the user's birthday ("yyyy-MM-dd"). */
    public static boolean isBirthdayToday() {
        String birthday = PreferenceManager2.getInstance().getString("birthday", "");
        if (birthday == null || birthday.length() < 10) {
            return false;
        }
        return birthday.substring(5, 10).equals(formatTime(System.currentTimeMillis(), "MM-dd"));
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" text; 0 when it doesn't parse. */
    public static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    /** The date of a text in the given pattern; null when it doesn't parse. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The text, read in one pattern, written in another; throws when it doesn't parse. */
    public static String formatDate(String text, String fromPattern, String toPattern) {
        Date date = parseDate(text, fromPattern);
        if (date == null) {
            throw new IllegalArgumentException("not a date in " + fromPattern + ": " + text);
        }
        return format(date, toPattern);
    }

    /** Milliseconds of a text in the given pattern; 0 when it doesn't parse. */
    public static long parseDateTime(String text, String pattern) {
        Date date = parseDate(text, pattern);
        return date == null ? 0L : date.getTime();
    }

    /** Seconds since 1970 of a "yyyy-MM-dd HH:mm:ss" text; 0 when it doesn't parse. */
    public static long parseToSeconds(String text) {
        return parseTime(text) / 1000;
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(Context context, long seconds) {
        return StringUtils.formatDuration(new StringBuilder(), (int) Math.min(Integer.MAX_VALUE, seconds * 1000));
    }

    public static String formatSeconds(long seconds) {
        return formatDuration(null, seconds);
    }

    /** Whether year, month (1-12) and day name a real calendar day, leap years counted. */
    public static boolean isValidDate(int year, int month, int day) {
        if (year <= 0 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The full years since a birthday given in milliseconds, as "25岁"; "" without one (0 or less) or for a future date. */
    public static String getAge(long birthdayMillis) {
        if (birthdayMillis <= 0) {
            return "";
        }
        java.util.Calendar born = java.util.Calendar.getInstance();
        born.setTimeInMillis(birthdayMillis);
        java.util.Calendar now = java.util.Calendar.getInstance();
        int age = now.get(java.util.Calendar.YEAR) - born.get(java.util.Calendar.YEAR);
        int nowMonth = now.get(java.util.Calendar.MONTH);
        int bornMonth = born.get(java.util.Calendar.MONTH);
        if (nowMonth < bornMonth || (nowMonth == bornMonth
                && now.get(java.util.Calendar.DAY_OF_MONTH) < born.get(java.util.Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? "" : age + "岁";
    }

    /**
     * Whether the time of day of the moment (ms) falls in the range "HH:mm-HH:mm" (the start
     * included, the end left out); a range whose end comes before its start runs past midnight.
     */
    public static boolean isInTimeRange(String range, long timeMillis) {
        String[] ends = range.split("-");
        int start = minuteOfDay(ends[0]);
        int end = minuteOfDay(ends[1]);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    private static int minuteOfDay(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
