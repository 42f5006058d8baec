package com.zaltatro.common.filemanager.util;

import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

/**
 * The log lines of a song's download, as an error report carries them: what the file manager
 * knows of the download of that key (its url, temp file, sizes and status).
 */
public final class DownloadLogHelper {

    private DownloadLogHelper() {
    }

    /** The lines for the download of key, or null when the file manager knows no such download. */
    public static String[] getLogs(String key) {
        KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(key);
        if (info == null) {
            return null;
        }
        return new String[] {
                "key=" + key + " fileId=" + info.getFileId(),
                "url=" + info.getUrl(),
                "tmpPath=" + info.getTmpPath() + " filePath=" + info.getFilePath(),
                "downloaded=" + info.getDownloadedSize() + "/" + info.getFileSize(),
                "status=" + info.getStatus()
        };
    }
}
