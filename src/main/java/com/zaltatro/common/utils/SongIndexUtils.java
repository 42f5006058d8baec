package com.zaltatro.common.utils;

import com.zaltatro.android.common.entity.KGSong;

/** Keeps a song's place in the list that shows it. */
public class SongIndexUtils {

    /** The song now stands at index (from 0) of its list. */
    public static void updateIndex(KGSong song, int index) {
        if (song != null) {
            song.setIndexInList(index);
        }
    }
}
