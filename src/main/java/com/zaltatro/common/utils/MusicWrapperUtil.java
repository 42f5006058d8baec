package com.zaltatro.common.utils;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Reads values of a queue entry (KGMusicWrapper) that live on the song it holds.
 */
public class MusicWrapperUtil {

    /** The play trace's extra text of the entry's song; null for an entry without a song. */
    public static String getTraceExtra(KGMusicWrapper wrapper) {
        if (wrapper == null || wrapper.getKgMusic() == null) {
            return null;
        }
        return wrapper.getKgMusic().getTraceExtra();
    }
}
