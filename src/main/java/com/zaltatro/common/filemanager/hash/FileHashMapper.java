package com.zaltatro.common.filemanager.hash;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.database.KGMusicDao;

/**
 * Maps the hash of a song's file of another quality to its standard hash and back, through the
 * stored songs (kugou_songs: hash_320, sq_hash beside hashValue).
 */
public class FileHashMapper {

    /** The standard hash of the stored song whose 320 kbit/s or lossless file has this hash; null when none. */
    public static String getMappedHash(String hash) {
        KGMusic music = KGMusicDao.getKGMusicByQualityHash(hash);
        return music == null ? null : music.getHashValue();
    }

    /**
     * The hash of another quality's file (320 kbit/s first, then lossless) of the stored song whose
     * standard hash this is; null when none.
     */
    public static String getReverseHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        String hq = QualityHashUtil.getHqHash(hash);
        return TextUtils.isEmpty(hq) ? QualityHashUtil.getSqHash(hash) : hq;
    }
}
