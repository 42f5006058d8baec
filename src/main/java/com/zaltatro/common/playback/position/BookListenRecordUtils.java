/*
 * Saves and reads per-record playback positions for audiobooks through AudiobookListenRecordDao,
 * keyed by a record key. savePlayPosition checks its input and passes the work to a worker thread
 * that only updates a record already in the database, while getSeekPosition reads synchronously on
 * the caller's thread.
 */
package com.zaltatro.common.playback.position;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.AudiobookListenRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.database.program.AudiobookListenRecordDao;
import com.zaltatro.framework.statistics.utils.AudiobookListenRecordUtils;

public class BookListenRecordUtils extends AudiobookListenRecordUtils {

    /**
     * 保存播放位置(继续播放)
     */
    public static void savePlayPosition(String key, long position) {
        // An empty key or a negative position is ignored; a position of 0 is accepted and saved.
        if (TextUtils.isEmpty(key) || position < 0) {
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.info("LBookListenRecordUtils", "onPlayingRefresh:[" + key + "/position=" + position + "]");
        }
        saveRecordAsync(key, position);
    }

    /**
     * 保存播放位置，仅更新已存在的记录
     */
    private static void saveRecordAsync(final String key, final long position) {
        if (TextUtils.isEmpty(key) || position < 0) {
            return;
        }

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                AudiobookListenRecord record = AudiobookListenRecordDao.getRecord(key);
                // With no existing record nothing is created, so the position is dropped.
                if (record != null) {
                    AudiobookListenRecordDao.updatePosition(key, position);
                }
            }
        });
    }

    /**
     * 获取Seek续播位置
     *
     * @param key Record唯一key
     * @return 续播位置，已播完时返回1，无记录时返回0
     */
    public static long getSeekPosition(String key) {
        if (DebugLog.isDebug) {
            DebugLog.info("LBookListenRecordUtils", "getSeekpos:" + key + "]");
        }

        if (TextUtils.isEmpty(key)) {
            return 0L;
        }

        long seekPosition = 0L;
        // This database read runs on the calling thread, unlike the save path.
        AudiobookListenRecord record = AudiobookListenRecordDao.getRecord(key);
        if (record != null) {
            if (!record.isComplete()) {
                seekPosition = record.getPosition();
            } else {
                // A completed record yields 1 so that it differs from the 0 returned for an empty
                // key or a missing record.
                seekPosition = 1L;
            }
        }

        return seekPosition;
    }

}
