package com.zaltatro.framework.database.song;

import android.content.Context;

import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.android.common.entity.KGMusic;

/** Looks up what the song table knows of a song given by its server audio id. */
public final class SongDbHelper {
    private SongDbHelper() {
    }

    /** The hash of the stored song with this audio id, or null when there is none. */
    public static String getHash(Context context, long audioId) {
        KGMusic music = KGMusicDao.getKGMusicByAudioId(audioId);
        return music == null ? null : music.getHashValue();
    }

    public static String queryHash(Context context, long audioId) {
        return getHash(context, audioId);
    }
}
