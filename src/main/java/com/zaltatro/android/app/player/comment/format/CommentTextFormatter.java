package com.zaltatro.android.app.player.comment.format;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The times of comments, likes and visits as the lists show them: "刚刚" within a minute, minutes
 * and hours ago within the day, "昨天 HH:mm" for yesterday, "MM-dd" within the year and
 * "yyyy-MM-dd" before it. A time comes as seconds or milliseconds since 1970, or as the comment
 * service's "yyyy-MM-dd HH:mm:ss" text.
 */
public class CommentTextFormatter {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private static volatile CommentTextFormatter instance;

    public static CommentTextFormatter getInstance() {
        if (instance == null) {
            synchronized (CommentTextFormatter.class) {
                if (instance == null) {
                    instance = new CommentTextFormatter();
                }
            }
        }
        return instance;
    }

    /** A time in seconds or milliseconds; 0 or less gives "". */
    public String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        // Anything below 10^11 is taken as seconds (10^11 ms would be early 1973).
        long millis = time < 100000000000L ? time * 1000L : time;
        return format(millis, System.currentTimeMillis());
    }

    /** "yyyy-MM-dd HH:mm:ss" or a number of seconds or milliseconds; other text is shown as it is. */
    public String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        String text = time.trim();
        if (TextUtils.isDigitsOnly(text)) {
            try {
                return formatTime(Long.parseLong(text));
            } catch (NumberFormatException e) {
                return text;
            }
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
            return format(date.getTime(), System.currentTimeMillis());
        } catch (ParseException e) {
            return text;
        }
    }

    String format(long millis, long now) {
        long diff = now - millis;
        if (diff < MINUTE) {
            // A time a little ahead of the phone's clock is "just now" too.
            return "刚刚";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (isSameDay(then, today)) {
            return (diff / HOUR) + "小时前";
        }
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(then, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(millis));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
