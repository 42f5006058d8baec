package com.zaltatro.common.filemanager.query;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

/**
 * Reads and mends entries of the file manager's file table (the file of a song: its hashes and
 * path), through the file manager's client, DownloadManager2.
 */
public final class FileQuery {

    private FileQuery() {
    }

    /** The file of this id, or null. */
    public static KGFile getKGFile(long fileId) {
        return DownloadManager2.getFileById(fileId);
    }

    /** Sets the file's hash and its song's hash; a null value leaves that hash as it is. False when there is no such file. */
    public static boolean updateMusicHash(Long fileId, String fileHash, String musicHash) {
        KGFile file = fileId == null ? null : getKGFile(fileId);
        if (file == null) {
            return false;
        }
        if (fileHash != null) {
            file.setFileHash(fileHash);
        }
        if (musicHash != null) {
            file.setMusicHash(musicHash);
        }
        DownloadManager2.updateFile(file);
        return true;
    }

    /** Points the file of this id at path; false when there is no such file. */
    public static boolean updatePath(long fileId, String path) {
        KGFile file = getKGFile(fileId);
        if (file == null) {
            return false;
        }
        file.setFilePath(path);
        DownloadManager2.updateFile(file);
        return true;
    }
}
