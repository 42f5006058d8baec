package com.zaltatro.common.filemanager.hash;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.database.KGMusicDao;

/**
 * The hashes of a song's other qualities, found through its standard hash in the stored songs:
 * the 320 kbit/s (HQ) and the lossless (SQ) file. Null when the song or that quality is unknown.
 */
public class QualityHashUtil {

    public static String getHqHash(String hash) {
        KGMusic music = KGMusicDao.getKGMusicByMusicHash(hash);
        return music == null ? null : music.getH320HashValue();
    }

    public static String getSqHash(String hash) {
        KGMusic music = KGMusicDao.getKGMusicByMusicHash(hash);
        return music == null ? null : music.getSqHashValue();
    }
}
