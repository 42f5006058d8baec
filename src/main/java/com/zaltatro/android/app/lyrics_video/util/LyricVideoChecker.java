package com.zaltatro.android.app.lyrics_video.util;

/** Whether a song's lyrics can make a lyric video. */
public final class LyricVideoChecker {
    private LyricVideoChecker() {
    }

    /** Whether the lyric lines hold no word, so that no lyric video can be made of them. */
    public static boolean isEmptyLines(String[][] lines) {
        return LyricsUtil.isEmpty(lines);
    }
}
