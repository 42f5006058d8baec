package com.zaltatro.framework.netmusic.label;

/**
 * The kinds of a search result that belong to the audio book part rather than to music.
 */
public class SearchTypeUtil {
    /** The result kind of an audio book (the search jump opens its album detail). */
    public static final int TYPE_AUDIO_BOOK = 17;

    /** True when a result of this kind is an audio book, opened in the audio book part. */
    public static boolean isSpecialType(int songType) {
        return songType == TYPE_AUDIO_BOOK;
    }
}
