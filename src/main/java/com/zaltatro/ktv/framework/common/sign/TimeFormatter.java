package com.zaltatro.ktv.framework.common.sign;

import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.utils.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time / duration formatter.
 */
public class TimeFormatter {

    /**
     * Format a timestamp as "time ago" string, including the time of day for older dates.
     */
    public static String formatTimeAgo(long timestamp) {
        return formatTimeAgoOrDate(timestamp, true);
    }

    /**
     * 友好型时间显示.
     * <p>
     * time<=0 返回 "00:00"; 秒级时间戳转毫秒; diff<1min返回"刚刚";
     * <1h返回"N分钟前"; <1d返回"N小时前"; 昨天返回"昨天";
     * 同年返回"M月d日 HH:mm"; 其他返回"yy年M月d日 HH:mm".
     *
     * @param timestamp 秒级/毫秒级时间戳
     * @param showTime 是否显示时间
     * @return 时间字符串
     */
    public static String formatTimeAgoOrDate(long timestamp, boolean showTime) {
        if (timestamp <= 0) {
            return "00:00";
        }
        // values below this are treated as seconds
        if (timestamp < 1000000000000L) {
            // For example, 1600000000 becomes 1600000000000 ms.
            timestamp *= 1000L;
        }
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(timestamp);
        long diff = System.currentTimeMillis() - timestamp;
        // Future timestamps (diff <= 0) skip the relative labels and fall through to the date
        // format.
        if (diff > 0) {
            if (diff < 60000) {
                return "刚刚";
            }
            if (diff < 3600000L) {
                // Integer division truncates: 119999 ms gives "1分钟前".
                return (diff / 60000) + "分钟前";
            }
            if (diff < 86400000L) {
                return (diff / 3600000L) + "小时前";
            }
            // This is reached only when diff is at least 24h, so "昨天" appears only for yesterday's
            // times more than a day old.
            if (TimeUtil.isYesterday(timestamp)) {
                return "昨天";
            }
        }
        Calendar nowCal = Calendar.getInstance();
        String fmt = showTime ? "yy年M月d日 HH:mm" : "yy年M月d日";
        // Field 1 is Calendar.YEAR, so the year is omitted for dates in the current year.
        if (targetCal.get(1) == nowCal.get(1)) {
            fmt = showTime ? "M月d日 HH:mm" : "M月d日";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(targetCal.getTime());
    }

    /**
     * 格式化聊天时间.
     * <p>
     * time<=0 返回 "00:00"; 秒级时间戳转毫秒; 昨天返回 "昨天 HH:mm" 或 "昨天 ";
     * diff<24h返回 "HH:mm"; 同年返回 "M月d日" 或 "M-d" 格式; 其他返回 "yy年M月d日" 或 "yy-M-d" 格式.
     *
     * @param timestamp    秒级/毫秒级时间戳
     * @param showTime     是否显示时分
     * @param showYear     是否使用 "年月日" 格式, 否则使用 "-" 分隔
     * @return 格式化时间字符串
     */
    public static String formatChatTime(long timestamp, boolean showTime, boolean showYear) {
        if (timestamp <= 0) {
            return "00:00";
        }
        // values below this are treated as seconds
        if (timestamp < 1000000000000L) {
            timestamp *= 1000L;
        }
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(timestamp);
        long diff = System.currentTimeMillis() - timestamp;
        if (diff > 0) {
            // Yesterday is checked before the 24h test, so a time under 24h ago but on the
            // previous day shows "昨天", not a bare "HH:mm".
            if (TimeUtil.isYesterday(timestamp)) {
                return showTime ? "昨天 " + new SimpleDateFormat("HH:mm").format(targetCal.getTime()) : "昨天 ";
            }
            if (diff < 86400000L) {
                return new SimpleDateFormat("HH:mm").format(targetCal.getTime());
            }
        }
        Calendar nowCal = Calendar.getInstance();
        String pattern;
        if (showTime) {
            pattern = showYear ? "yy年M月d日 HH:mm" : "yy-M-d HH:mm";
        } else {
            pattern = showYear ? "yy年M月d日" : "yy-M-d";
        }
        if (targetCal.get(1) == nowCal.get(1)) {
            if (showTime) {
                pattern = showYear ? "M月d日 HH:mm" : "M-d HH:mm";
            } else {
                pattern = showYear ? "M月d日" : "M-d";
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(targetCal.getTime());
    }

    /** Format timestamp as "MM-dd HH:mm". */
    public static String formatMonthDayTime(long timestamp) {
        // Unlike the formatters above, this one expects milliseconds and does no seconds
        // conversion.
        if (timestamp <= 0) {
            return "";
        }
        Date date = new Date(timestamp);
        return new SimpleDateFormat("MM-dd HH:mm").format(date);
    }

    /** Format milliseconds as "HH:mm:ss" or "mm:ss". */
    public static String formatDuration(long millis) {
        // For example, 3725000 ms gives "01:02:05". Anything under one hour gives "mm:ss".
        long hours = millis / 3600000;
        long minutes = (millis / 60000) % 60;
        long seconds = (millis / 1000) % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /** Unix timestamp in seconds of the date string parsed with the given pattern, or 0 on failure. */
    public static long parseTimestamp(String dateStr, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern).parse(dateStr);
            // The result is in seconds. A return of 0 on failure cannot be told apart from a date
            // at the epoch.
            return date.getTime() / 1000L;
        } catch (ParseException e) {
            DebugLog.e(e);
            return 0;
        }
    }
}
