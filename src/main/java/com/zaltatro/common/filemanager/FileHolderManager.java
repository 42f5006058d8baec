package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderItem;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds where a holder's file can be played from: a finished download of it on this device, or
 * else its address.
 */
public class FileHolderManager {

    /** A file on this device by its path; valid only when the file stands. */
    public static FileHolderItem getHolderByPath(String path) {
        return new FileHolderItem(null, path);
    }

    /**
     * The file of a holder: its finished download (status 1) when that is on this device, else its
     * address to stream from.
     */
    public static FileHolderItem getHolderByFile(KGFile file, FileHolder holder) {
        String localPath = null;
        KGFileDownloadInfo info = DownloadManager2.getFileDownloadInfo(file.getKey());
        if (info != null && info.getStatus() == 1) {
            localPath = info.getFilePath();
        }
        return new FileHolderItem(file.getFileUrl(), localPath);
    }

    /** The files of the song hash that a holder of this type (FileHolderType's value) holds. */
    public static List<KGFile> getFilesByHash(String hash, int holderType) {
        List<KGFile> result = new ArrayList<KGFile>();
        for (KGFile file : FileQuery.getFilesByHash(hash, 0)) {
            for (FileHolder holder : DownloadManager2.getFileHolders(file.getFileId())) {
                if (holder != null && holder.getType() == holderType) {
                    result.add(file);
                    break;
                }
            }
        }
        return result;
    }
}
