package com.zaltatro.android.userCenter.newest;

import java.util.Locale;

/** Writes a length of time, given in seconds, as a clock: "mm:ss", or "h:mm:ss" from an hour on. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long seconds) {
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String formatSeconds(long seconds) {
        return format(seconds);
    }

    public static String formatDuration(long seconds) {
        return format(seconds);
    }
}
