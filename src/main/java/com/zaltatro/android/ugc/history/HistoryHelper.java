package com.zaltatro.android.ugc.history;

import com.zaltatro.android.common.entity.KGMusic;

/**
 * What the play history keeps of where a song was played from.
 */
public class HistoryHelper {

    /** The song was played from a playlist: it names one. */
    public static boolean hasPlaylistSource(KGMusic music) {
        return music != null && music.getPlaylistId() > 0;
    }
}
