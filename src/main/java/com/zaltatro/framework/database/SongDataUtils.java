package com.zaltatro.framework.database;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;

import java.io.File;

/** Small readings of the songs kept in the database and of their lyric files. */
public final class SongDataUtils {
    private SongDataUtils() {
    }

    /** The song id of the kept song with this hash, or 0 when none is kept. */
    public static long getSongId(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return 0L;
        }
        KGMusic music = KGMusicDao.getKGMusicByMusicHash(hash);
        return music == null ? 0L : music.getSongId();
    }

    /**
     * The lyric id a lyric file is named by: its file name without the extension, as a number.
     * Throws NumberFormatException when the name is not one.
     */
    public static long parseLyricId(String lyricPath) {
        if (TextUtils.isEmpty(lyricPath)) {
            throw new NumberFormatException("no lyric path");
        }
        String name = new File(lyricPath).getName();
        int dot = name.lastIndexOf('.');
        return Long.parseLong(dot > 0 ? name.substring(0, dot) : name);
    }
}
