/*
 * One-time database and storage maintenance for long audio data, guarded by flags in
 * LongAudioPreference. The public entry points run the work on a worker thread when called on the
 * main thread, and run it inline otherwise. Deduplication of recent plays and of listen positions
 * each set their own done flag only on success. The download-folder check clears its flag before
 * working. Exceptions inside each task are printed and logged, not rethrown. refreshPrograms
 * always posts its fee cache clearing to a worker thread.
 */
package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.database.program.AudiobookListenRecordDao;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.database.dao.LocalAudioDao;

/**
 * 数据库数据同步工具类.
 */
public class ProgramDataSync {

    /**
     * 近期收听及听到位置记录去重.
     */
    public static void syncRecentRecords() {
        // When the caller is not on the main thread, the work runs synchronously on the caller's
        // thread.
        if (DisplayUtils.isMainThread()) {
            ThreadUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    syncRecentRecordsNow();
                }
            });
        } else {
            syncRecentRecordsNow();
        }
    }

    /**
     * 清除无效文件夹.
     */
    public static void cleanInvalidDownloadDir() {
        if (DisplayUtils.isMainThread()) {
            ThreadUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    deleteInvalidDownloadDir();
                }
            });
        } else {
            deleteInvalidDownloadDir();
        }
    }

    private static void deleteInvalidDownloadDir() {
        try {
            // The flag is cleared before the count and delete, so the check runs at most once even
            // if either of them throws.
            if (!LongAudioPreference.getInstance().isNeedCheckDownloadDirValid()) {
                return;
            }
            LongAudioPreference.getInstance().setNeedCheckDownloadDirValid(false);
            int result = LocalAudioDao.getCount();
            if (DebugLog.isDebug) {
                DebugLog.log("ProgramDataBaseUtils", "deleteInvalidDownloadDir:" + result);
            }
            // The folder name is appended directly, so the path lands inside mixesDir only if that
            // string ends with a separator.
            final String path = com.zaltatro.common.constant.StoragePaths.mixesDir + "kg_audio_book";
            // The folder is deleted only when the local audio table has zero rows; any positive
            // count keeps it.
            if (result == 0) {
                FileUtils2.deleteFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(e);
        }
    }

    private static void syncRecentRecordsNow() {
        try {
            //近期收听去重
            if (!LongAudioPreference.getInstance().isDeleteDuplicateRecentPlayRecord()) {
                int result = PlaylistDao.deleteDuplicateRecords();
                // Only a result of -1 or below leaves the flag unset, so the deduplication runs
                // again on the next call. A result of 0 counts as done.
                if (result > -1) {
                    LongAudioPreference.getInstance().setDeleteDuplicateRecentPlayRecord(true);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("ProgramDataBaseUtils", "RecentPlayProgram.result:" + result);
                }
            }

            //听到位置去重
            if (!LongAudioPreference.getInstance().isDeleteDuplicateListenPositionRecord()) {
                int result = AudiobookListenRecordDao.deleteDuplicateRecords();
                if (result > -1) {
                    LongAudioPreference.getInstance().setDeleteDuplicateListenPositionRecord(true);
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("ProgramDataBaseUtils", "AudiobookListenRecord.result:" + result);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(e);
        }
    }

    /**
     * 在工作线程执行费用缓存清理.
     */
    public static void refreshPrograms() {
        // Unlike the methods above, this posts to a worker even when already off the main thread.
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                AudioBookLocalFeeUtils.clearFeeCache();
            }
        });
    }
}
