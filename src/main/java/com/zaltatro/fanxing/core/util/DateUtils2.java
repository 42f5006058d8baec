/*
 * Formats and parses dates, clock times and durations with SimpleDateFormat, and compares
 * timestamps with the current time. Most methods build a new formatter on each call, while the two
 * static formatters are shared by every caller. Failures become null, an empty string or 0 instead
 * of exceptions, depending on the method. The comparisons read "now" from
 * System.currentTimeMillis(), DisplayUtils.currentTimeMillis() or new Date(), depending on the
 * method.
 */
package com.zaltatro.fanxing.core.util;

import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
    /**
     * Shared by all callers; the pattern has no zero padding, so the third month's seventh day
     * prints as "3-7".
     */
    public static final SimpleDateFormat DATE_FORMAT_MONTH_DAY = new SimpleDateFormat("M-d");
    public static final SimpleDateFormat DATE_FORMAT_TIME_MONTH_DAY = new SimpleDateFormat("HH:mm M-d");

    /**
     * Uses the default locale and time zone; a throw from format becomes null.
     */
    public static String formatTime(String pattern, long timeMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(timeMillis);
        try {
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDate(long timeMillis) {
        return formatTime("yyyy-MM-dd", timeMillis);
    }

    public static String formatMonthDay(long timeMillis) {
        Date date = new Date(timeMillis);
        try {
            return DATE_FORMAT_MONTH_DAY.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses at local midnight of the given day; text that does not match yyyy-MM-dd gives 0.
     */
    public static long parseDateToMillis(String dateText) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parse = simpleDateFormat.parse(dateText);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            return instance.getTimeInMillis();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * A null date gives an empty string rather than null.
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Returns the empty initial value if formatting throws, so callers never see null.
     */
    public static String formatNow(String pattern) {
        String result = "";
        try {
            result = new SimpleDateFormat(pattern).format(new Date());
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Formats a duration as mm:ss, or HH:mm:ss when there are hours or {@code alwaysShowHours} is set.
     */
    public static String formatDuration(long durationMillis, boolean alwaysShowHours) {
        // Example: 3725000 ms is 3725 s, giving 1 hour, remainder 125, 2 minutes and 5 seconds, so
        // "01:02:05"; 65000 ms without alwaysShowHours gives "01:05". Negative input clamps to
        // "00:00", and hours are not wrapped at 24.
        int totalSeconds = (int) (durationMillis / 1000);
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds - (((hours * 60) * 60) + 0);
        int minutes = remainder / 60;
        int seconds = remainder - (minutes * 60);
        StringBuilder sb = new StringBuilder();
        if (hours > 0 || alwaysShowHours) {
            if (hours >= 10) {
                sb.append(hours);
            } else {
                sb.append("0" + hours);
            }
            sb.append(":");
        }
        if (minutes >= 10) {
            sb.append(minutes);
        } else {
            sb.append("0" + minutes);
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(seconds);
        } else {
            sb.append("0" + seconds);
        }
        return sb.toString();
    }

    /**
     * Compares only the first four characters of dateText with the current year; null or text
     * shorter than four characters gives false.
     */
    public static boolean isSameYearAsNow(String dateText) {
        String formatNow;
        return (dateText == null || dateText.length() < 4 || (formatNow = formatNow("yyyy-MM-dd")) == null || formatNow.length() < 4 || !TextUtils.equals(dateText.substring(0, 4), formatNow.substring(0, 4))) ? false : true;
    }

    /**
     * True once timeMillis plus the given days has passed; the three formatted strings feed only
     * the debug log.
     */
    public static boolean isOlderThanDays(long timeMillis, int days) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeMillis);
        String lastUpdateText = simpleDateFormat.format(instance.getTime());
        // Field 5 is Calendar.DAY_OF_MONTH, so this adds whole calendar days to the stored time.
        instance.add(5, days);
        String afterDaysText = simpleDateFormat.format(instance.getTime());
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(DisplayUtils.currentTimeMillis());
        String nowText = simpleDateFormat.format(nowCalendar.getTime());
        if (DebugLog.isDebug) {
            DebugLog.log("zzm-log", String.format("lastupateTime[%s], after 8 days[%s], now[%s],", lastUpdateText, afterDaysText, nowText));
        }
        return instance.before(nowCalendar);
    }

    // timeSeconds is in seconds; the result is whole days from now
    public static int daysUntil(long timeSeconds) {
        // Floors the day count, so 1.5 days ahead gives 1 and half a day in the past gives -1.
        return (int) Math.floor(((float) (timeSeconds - (System.currentTimeMillis() / 1000))) / 86400L);
    }

    /**
     * Compares year, month and day of month in the local time zone, ignoring the time of day.
     */
    public static boolean isSameDayAsNow(long timeMillis) {
        Time time = new Time();
        time.set(timeMillis);
        int year = time.year;
        int month = time.month;
        int monthDay = time.monthDay;
        time.set(System.currentTimeMillis());
        return year == time.year && month == time.month && monthDay == time.monthDay;
    }
}
