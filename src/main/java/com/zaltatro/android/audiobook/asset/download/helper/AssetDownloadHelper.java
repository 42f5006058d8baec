package com.zaltatro.android.audiobook.asset.download.helper;

import com.zaltatro.android.common.entity.DownloadTask;

import java.util.List;

/** What the download pages read of their task lists at once. */
public final class AssetDownloadHelper {

    private AssetDownloadHelper() {
    }

    /**
     * The file ids of the pending tasks and then of the downloaded ones, for one lookup of their
     * files; a missing list adds none.
     */
    public static long[] collectFileIds(List<DownloadTask> pendingTasks, List<DownloadTask> downloadedTasks) {
        int pending = pendingTasks == null ? 0 : pendingTasks.size();
        int downloaded = downloadedTasks == null ? 0 : downloadedTasks.size();
        long[] fileIds = new long[pending + downloaded];
        for (int i = 0; i < pending; i++) {
            fileIds[i] = pendingTasks.get(i).getFileId();
        }
        for (int i = 0; i < downloaded; i++) {
            fileIds[pending + i] = downloadedTasks.get(i).getFileId();
        }
        return fileIds;
    }
}
