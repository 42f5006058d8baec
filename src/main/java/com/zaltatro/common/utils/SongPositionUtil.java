package com.zaltatro.common.utils;

import com.zaltatro.android.common.entity.KGSong;

/** Marks where a song stands in the list a protocol parsed it into (0 first). */
public final class SongPositionUtil {

    private SongPositionUtil() {
    }

    public static void markPosition(KGSong song, int position) {
        if (song != null) {
            song.setPosition(position);
        }
    }
}
