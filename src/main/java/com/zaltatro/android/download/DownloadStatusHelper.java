package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.util.List;

/**
 * Brings the unfinished downloads of a download type up to date with the signed-in user: the
 * tasks that stopped for want of the right to their song or quality (see
 * DownloadErrorChecker.isErrorRetryable) lose that error, so that their next start checks them
 * again under the user's rights, and the download pages reload. Runs off the main thread.
 */
public final class DownloadStatusHelper {

    private DownloadStatusHelper() {
    }

    /** Returns how many tasks were cleared; none while no user is signed in. */
    public static int refreshStatus(int downloadType) {
        if (!UserPrefs.hasValidUser()) {
            return 0;
        }
        List<DownloadTask> tasks = DownloadTaskDao.getDownloadingMusic(downloadType);
        int cleared = 0;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task != null && DownloadErrorChecker.isErrorRetryable(task.getErrorType())) {
                    cleared += DownloadTaskDao.updateTaskErrorType(task.getFileId(), 0);
                }
            }
        }
        if (cleared > 0) {
            DownloadRefresher.getInstance().refresh();
        }
        return cleared;
    }
}
