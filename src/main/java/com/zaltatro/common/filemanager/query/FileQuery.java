package com.zaltatro.common.filemanager.query;

import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileContract;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.scan.ScanFileFilter.ScanFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and mends entries of the file manager's file table (the file of a song: its hashes and
 * path), through the file manager's client, DownloadManager2.
 */
public final class FileQuery {

    private FileQuery() {
    }

    /** Whether the file at path lies in a folder that the user keeps out of the scan (the setting's filter paths). */
    public static boolean isExcludedFile(String path) {
        if (path == null) {
            return false;
        }
        for (String folder : com.zaltatro.android.common.utils.DataChecks.getFilterFolders(KGCommonApplication.getContext())) {
            if (path.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    /** The file of this id, or null. */
    public static KGFile getKGFile(long fileId) {
        return DownloadManager2.getFileById(fileId);
    }

    /** The file of this file key, or null. */
    public static KGFile getFile(String fileKey) {
        return DownloadManager2.getFileByKey(fileKey);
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

    /** The first file with this hash (see getFilesByHash), or null. */
    public static KGFile getFileByHash(String hash, long mixId) {
        List<KGFile> files = getFilesByHash(hash, mixId);
        return files.isEmpty() ? null : files.get(0);
    }

    /**
     * Gives the file of this id the song's names: its display name, singer (artistName) and song
     * name (trackName); a null name leaves that one as it is. False when there is no such file.
     */
    public static boolean updateFileNames(long fileId, String displayName, String artistName, String trackName) {
        KGFile file = getKGFile(fileId);
        if (file == null) {
            return false;
        }
        if (displayName != null) {
            file.setDisplayName(displayName);
        }
        if (artistName != null) {
            file.setSingerName(artistName);
        }
        if (trackName != null) {
            file.setSongName(trackName);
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

    /** The files of these ids that the table holds. */
    public static List<KGFile> getFilesByIds(long[] fileIds) {
        return new ArrayList<KGFile>(DownloadManager2.getFilesByIds(fileIds).values());
    }

    /** The files with this hash; when the song's mix id and a file's are both known, they must match. */
    public static List<KGFile> getFilesByHash(String hash, long mixId) {
        List<KGFile> result = new ArrayList<KGFile>();
        if (hash == null) {
            return result;
        }
        for (KGFile file : getFilesByIds(DownloadManager2.getIdsByName(null, hash))) {
            if (mixId <= 0 || file.getMixId() <= 0 || file.getMixId() == mixId) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * The files with this hash that a holder of holderType (FileHolderType) keeps; when the size
     * and a file's size are both known, they must match.
     */
    public static List<KGFile> queryFiles(long fileSize, String hash, int holderType) {
        List<KGFile> result = new ArrayList<KGFile>();
        if (hash == null) {
            return result;
        }
        for (KGFile file : getFilesByIds(DownloadManager2.getIdsByName(null, hash))) {
            if (fileSize > 0 && file.getFileSize() > 0 && file.getFileSize() != fileSize) {
                continue;
            }
            List<FileHolder> holders = DownloadManager2.getFileHolders(file.getFileId());
            if (holders == null) {
                continue;
            }
            for (FileHolder holder : holders) {
                if (holder.getType() == holderType) {
                    result.add(file);
                    break;
                }
            }
        }
        return result;
    }

    /** Gives the file at path whose song hash is oldHash (any, when null) the song hash newHash; false when no row changed. */
    public static boolean updateHashByPath(String path, String oldHash, String newHash) {
        ContentValues values = new ContentValues();
        values.put("musichash", newHash);
        String where = oldHash == null ? "filepath = ?" : "filepath = ? AND musichash = ?";
        String[] args = oldHash == null ? new String[]{path} : new String[]{path, oldHash};
        return KGCommonApplication.getContext().getContentResolver().update(FileContract.contentUri, values, where, args) > 0;
    }

    /** Deletes the file at path from the disk, unless the file of fileId itself lies there; true when it went. */
    public static boolean deleteFile(long fileId, String path) {
        if (path == null) {
            return false;
        }
        KGFile file = getKGFile(fileId);
        if (file != null && path.equals(file.getFilePath())) {
            return false;
        }
        return new java.io.File(path).delete();
    }

    /**
     * The table's files for these scanned files: each file at a scanned path or with a scanned
     * hash, as a ScanFileInfo of its own (its id, path, hash and song), keeping the scanned
     * entry's local id and time added.
     */
    public static ArrayList<ScanFileInfo> queryKgFiles(ArrayList<ScanFileInfo> scanned) {
        ArrayList<ScanFileInfo> result = new ArrayList<ScanFileInfo>();
        for (ScanFileInfo info : scanned) {
            for (long id : DownloadManager2.getIdsByName(info.filePath, info.hash)) {
                KGFile file = getKGFile(id);
                if (file == null) {
                    continue;
                }
                ScanFileInfo found = new ScanFileInfo();
                found.fileId = id;
                found.filePath = file.getFilePath();
                found.hash = file.getFileHash();
                found.fileName = file.getFileName();
                found.fileSize = file.getFileSize();
                found.fileType = file.getFileType();
                found.bitrate = file.getBitrate();
                found.songName = file.getSongName();
                found.singer = file.getSingerName();
                found.albumName = file.getAlbumName();
                found.addTime = info.addTime;
                found.localId = info.localId == null ? Long.valueOf(0) : info.localId;
                result.add(found);
            }
        }
        return result;
    }

    /** The files among these that have a download record, each with whether all of it is in. */
    public static HashMap<Long, Boolean> queryDownloadingFiles(ArrayList<ScanFileInfo> files) {
        HashMap<Long, Boolean> result = new HashMap<Long, Boolean>();
        for (ScanFileInfo info : files) {
            KGFileDownloadInfo download = DownloadManager2.getDownloadInfo(info.fileId);
            if (download != null) {
                result.put(info.fileId, download.getFileSize() > 0 && download.getDownloadedSize() >= download.getFileSize());
            }
        }
        return result;
    }

    /** The holder types (FileHolderType) that hold each of these files; a file no holder keeps is left out. */
    public static HashMap<Long, ArrayList<Integer>> queryFileHolders(ArrayList<ScanFileInfo> files) {
        HashMap<Long, ArrayList<Integer>> result = new HashMap<Long, ArrayList<Integer>>();
        for (ScanFileInfo info : files) {
            List<FileHolder> holders = DownloadManager2.getFileHolders(info.fileId);
            if (holders == null || holders.isEmpty()) {
                continue;
            }
            ArrayList<Integer> types = new ArrayList<Integer>();
            for (FileHolder holder : holders) {
                types.add(holder.getType());
            }
            result.put(info.fileId, types);
        }
        return result;
    }
}
