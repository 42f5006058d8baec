package com.zaltatro.framework.statistics.utils;

import android.content.Context;

import com.zaltatro.framework.database.PlayRecordDao;

/**
 * Stores the play records that the play statistics are made from.
 */
public class PlayStatUtil {
    /**
     * Stores one play of the song: type 2 for a net play, 3 for a play of a downloaded or local
     * file, 4 for another play. Returns the record's id (the player later sets the heard duration
     * on it), or -1 when it could not be stored.
     */
    public static long addPlayRecord(Context context, long audioId, long duration, int type, String fileIdOrHash, String source) {
        return PlayRecordDao.insertRecord(audioId, type, duration, fileIdOrHash, source);
    }
}
