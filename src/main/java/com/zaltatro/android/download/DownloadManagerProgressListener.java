package com.zaltatro.android.download;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.database.DownloadTaskDao;

import java.io.File;

/**
 * Follows the download manager's MV downloads. When an MV download starts, the finished downloads
 * of the same file that are kept elsewhere are removed ({@link #deleteLocalSameMV(KGFile)}).
 */
public class DownloadManagerProgressListener {

    /** The download type of MV tasks in DownloadTaskDao. */
    private static final int DOWNLOAD_TYPE_MV = 1;

    /**
     * Removes the finished MV downloads of the file's hash that lie at another path: their task row
     * and their file, so that the new download stands alone.
     */
    public static void deleteLocalSameMV(KGFile file) {
        if (file == null || TextUtils.isEmpty(file.getHash())) {
            return;
        }
        for (DownloadTask task : DownloadTaskDao.getDownloadedMusic(DOWNLOAD_TYPE_MV)) {
            if (!file.getHash().equalsIgnoreCase(task.getHash())) {
                continue;
            }
            String path = task.getFilePath();
            if (path != null && path.equals(file.getFilePath())) {
                continue;
            }
            DownloadTaskDao.deleteDownloadByKey(task.getSourceUrl());
            if (!TextUtils.isEmpty(path)) {
                new File(path).delete();
            }
        }
    }
}
