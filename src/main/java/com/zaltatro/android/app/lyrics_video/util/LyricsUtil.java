package com.zaltatro.android.app.lyrics_video.util;

/** Checks on the lines of a song's lyrics (each line the words it is split into). */
public final class LyricsUtil {
    private static final String PURE_MUSIC_MARK = "纯音乐";

    private LyricsUtil() {
    }

    /** Whether the lyrics hold no word: no lines, or only blank ones. */
    public static boolean isEmpty(String[][] lines) {
        return countNonBlankLines(lines) == 0;
    }

    /**
     * Whether the song is music without words: no lyrics, or lyrics of one or two lines that only
     * say it is pure music ("此歌曲为纯音乐，请欣赏").
     */
    public static boolean isPureMusic(String[][] lines) {
        int count = countNonBlankLines(lines);
        if (count == 0) {
            return true;
        }
        if (count > 2) {
            return false;
        }
        for (String[] line : lines) {
            if (join(line).contains(PURE_MUSIC_MARK)) {
                return true;
            }
        }
        return false;
    }

    private static int countNonBlankLines(String[][] lines) {
        int count = 0;
        if (lines != null) {
            for (String[] line : lines) {
                if (join(line).trim().length() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private static String join(String[] line) {
        if (line == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : line) {
            if (word != null) {
                sb.append(word);
            }
        }
        return sb.toString();
    }
}
