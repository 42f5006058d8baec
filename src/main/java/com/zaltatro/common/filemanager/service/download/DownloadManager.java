package com.zaltatro.common.filemanager.service.download;

import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;

/** Progress of a file's download, by its hash. */
public final class DownloadManager {

    private DownloadManager() {
    }

    /**
     * {total bytes, downloaded bytes, speed} of the file with the hash (name only names it in the
     * log), or null while no download of it is known.
     */
    public static long[] getDownloadProgress(String hash, String name) {
        if (hash == null) {
            return null;
        }
        KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(hash.toLowerCase());
        if (info == null) {
            return null;
        }
        return new long[]{info.getFileSize(), info.getDownloadedSize(), info.getSpeed()};
    }
}
