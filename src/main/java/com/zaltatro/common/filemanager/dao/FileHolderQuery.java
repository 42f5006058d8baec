package com.zaltatro.common.filemanager.dao;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

import java.util.ArrayList;
import java.util.List;

/** Who holds a song's file already: the holders (download, cache, listen ...) of the file table's entry. */
public class FileHolderQuery {

    /**
     * The holders of the file when it is the song's file (its hash, when given) with at least the
     * bitrate; with sameBitrate only of exactly the bitrate, and without includeCache the cache
     * holders left out. Empty when the file is another or unknown.
     */
    public static List<FileHolder> queryHolders(long fileId, String hash, int bitrate, boolean sameBitrate,
                                                boolean includeCache) {
        List<FileHolder> result = new ArrayList<FileHolder>();
        KGFile file = DownloadManager2.getFileById(fileId);
        if (file == null || (!TextUtils.isEmpty(hash) && !hash.equalsIgnoreCase(file.getHash()))) {
            return result;
        }
        if (sameBitrate ? file.getBitrate() != bitrate : file.getBitrate() < bitrate) {
            return result;
        }
        List<FileHolder> holders = DownloadManager2.getFileHolders(fileId);
        if (holders == null) {
            return result;
        }
        for (FileHolder holder : holders) {
            if (includeCache || holder.getHolderType() != FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue()) {
                result.add(holder);
            }
        }
        return result;
    }

    /** Every holder of the song's file of at least the bitrate, the cache included. */
    public static List<FileHolder> queryAllHolders(long fileId, String hash, int bitrate) {
        return queryHolders(fileId, hash, bitrate, false, true);
    }
}
