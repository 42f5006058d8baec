package com.zaltatro.common.utils;

import com.zaltatro.android.common.entity.Playlist;

/** Emptiness checks for the list pages. */
public final class EmptyUtil {

    private EmptyUtil() {
    }

    /** A playlist is empty when there is none or it holds no songs. */
    public static boolean isEmpty(Playlist playlist) {
        return playlist == null || playlist.getSongCount() <= 0;
    }
}
