package com.zaltatro.android.common.constant;

import com.zaltatro.android.common.entity.KGSong;

/**
 * Shared song values.
 */
public final class KGSongConstants {

    /** No songs: what a list without songs gives as an array. */
    public static final KGSong[] EMPTY_ARRAY = new KGSong[0];

    private KGSongConstants() {
    }
}
