package com.zaltatro.framework.service.ipc.facade.alarm;

import java.util.Locale;

/** The alarm's remaining time as the player shows it: "mm:ss", or "h:mm:ss" from an hour on. */
public class AlarmTimeFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
