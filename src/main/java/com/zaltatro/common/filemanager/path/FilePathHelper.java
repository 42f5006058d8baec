package com.zaltatro.common.filemanager.path;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

import java.io.File;

/**
 * Where a song (by its hash) already lies on the device: in the play cache, or downloaded. A song
 * found there is played from the file instead of the network.
 */
public final class FilePathHelper {

    private FilePathHelper() {
    }

    /** The finished file of the song that playback cached, null when there is none. */
    public static String getCachedPath(String hash) {
        return findPath(hash, FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()
                | FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue());
    }

    /** The song's downloaded (or local) file, null when there is none. */
    public static String getDownloadedPath(String hash) {
        return findPath(hash, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()
                | FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue());
    }

    /** The path of a file of the hash that a holder of the types holds and that is complete on disk. */
    private static String findPath(String hash, int holderTypes) {
        if (TextUtils.isEmpty(hash) || !DownloadManager2.isAvailable()) {
            return null;
        }
        for (KGFile file : FileQuery.getFilesByHash(hash, 0)) {
            for (FileHolder holder : DownloadManager2.getFileHolders(file.getFileId())) {
                if (holder == null || (holder.getType() & holderTypes) == 0) {
                    continue;
                }
                String path = file.getFilePath();
                KGFileDownloadInfo info = DownloadManager2.getFileDownloadInfo(file.getKey());
                if (info != null && info.getStatus() == 1 && !TextUtils.isEmpty(info.getFilePath())) {
                    path = info.getFilePath();
                }
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    return path;
                }
            }
        }
        return null;
    }
}
