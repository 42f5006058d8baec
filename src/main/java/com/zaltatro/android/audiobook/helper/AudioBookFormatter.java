package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.StringUtils;

import java.util.Locale;

/**
 * Formats and parses the numbers of the audio book screens: counts ("1.2万"), durations ("mm:ss"), ids that the
 * server sends as text.
 */
public class AudioBookFormatter {

    public static String formatCount(long count) {
        return StringUtils.formatCount(count);
    }

    public static String formatNumber(long count) {
        return StringUtils.formatCount(count);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A number sent as text; 0 when it isn't one. */
    public static int toInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseTagId(String tagId) {
        return toInt(tagId);
    }

    public static int parseCount(String count) {
        return toInt(count);
    }

    /** The duration in milliseconds of the chapter with this hash, as last loaded; 0 when unknown. */
    public static int parseDuration(String hash) {
        KGLongAudio audio = AudioBookCache.getAudio(hash);
        return audio == null ? 0 : (int) audio.getDuration();
    }

    public static int getAlbumId(KGMusic music) {
        return music == null ? 0 : (int) music.getAlbumId();
    }
}
