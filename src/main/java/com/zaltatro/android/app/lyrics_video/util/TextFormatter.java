package com.zaltatro.android.app.lyrics_video.util;

import java.util.Locale;

/** Texts shown beside the songs that a lyric video can use. */
public final class TextFormatter {
    private TextFormatter() {
    }

    /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from an hour on; 0 for a negative one. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }
}
