package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.FileHolderManager;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The files of the MVs on this device: the downloads (the MV download holders) and the copies that
 * playback keeps (the MV play holder, the ad's apart), their state, the choice of one by picture
 * quality, and the clearing of the kept copies (the oldest first, down to the number that the
 * settings keep, mv_cache_count).
 */
public class CacheClearer {
    private static final String TAG = "CacheClearer";

    /** Download states of an MV file (getDownloadState). */
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 2;

    /** The kept copies when the settings name no number. */
    private static final int DEFAULT_CACHE_COUNT = 10;

    /** Files asked to be cleared, cleared together by commitClear. */
    private static final Set<Long> PENDING = new LinkedHashSet<Long>();

    /** The files of the MV's hashes that a holder of this type holds. */
    private static List<KGFile> filesOf(MV mv, int holderType) {
        List<KGFile> files = new ArrayList<KGFile>();
        if (mv == null) {
            return files;
        }
        Set<Long> seen = new LinkedHashSet<Long>();
        for (String hash : mv.getAllHashes()) {
            for (KGFile file : FileHolderManager.getFilesByHash(hash, holderType)) {
                if (seen.add(file.getFileId())) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /** The MV's downloads, done or not, one a picture quality. */
    public static List<KGFile> getMvFiles(MV mv) {
        return filesOf(mv, FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType());
    }

    /** The copies of the MV that playback keeps, whole or in part. */
    public static List<KGFile> getCachedFiles(MV mv) {
        return filesOf(mv, FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getType());
    }

    /** STATE_DOWNLOADED when the file's download is done and the file stands, STATE_DOWNLOADING while it is in the list, else STATE_NONE. */
    public static int getDownloadState(KGFile file) {
        if (file == null) {
            return STATE_NONE;
        }
        KGFileDownloadInfo info = DownloadManager2.getFileDownloadInfo(file.getKey());
        if (info == null) {
            return STATE_NONE;
        }
        if (info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED && exists(file)) {
            return STATE_DOWNLOADED;
        }
        return STATE_DOWNLOADING;
    }

    /**
     * The file of the picture quality among files: with exact, only that quality; otherwise the
     * nearest one, lower first, then higher. completeOnly passes over files not yet whole. Null
     * when none fits.
     */
    public static KGFile selectFile(List<KGFile> files, boolean completeOnly, AudioQuality quality, boolean exact) {
        if (files == null || files.isEmpty() || quality == null) {
            return null;
        }
        KGFile best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (KGFile file : files) {
            if (file == null || (completeOnly && !isComplete(file))) {
                continue;
            }
            int distance = file.getQualityValue() - quality.getValue();
            if (distance == 0) {
                return file;
            }
            if (exact) {
                continue;
            }
            // a lower quality is nearer than a higher one as far off
            int rank = distance < 0 ? -distance * 2 - 1 : distance * 2;
            if (rank < bestDistance) {
                bestDistance = rank;
                best = file;
            }
        }
        return best;
    }

    /** Whether some of the file stands on this device. */
    public static boolean hasCache(KGFile file) {
        return exists(file) && new File(file.getFilePath()).length() > 0;
    }

    /** Whether the file stands whole: its download is done, or it holds all its bytes. */
    public static boolean isComplete(KGFile file) {
        if (!exists(file)) {
            return false;
        }
        KGFileDownloadInfo info = DownloadManager2.getFileDownloadInfo(file.getKey());
        if (info != null && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            return true;
        }
        return file.getFileSize() > 0 && new File(file.getFilePath()).length() >= file.getFileSize();
    }

    /** The file was played now: it is kept the longest when copies are cleared. */
    public static void markUsed(KGFile file) {
        if (exists(file)) {
            new File(file.getFilePath()).setLastModified(System.currentTimeMillis());
        }
    }

    /** Drops the kept copy of the file: playback no longer holds it and it leaves the disk. */
    public static void clearCache(KGFile file) {
        if (file == null) {
            return;
        }
        DownloadManager2.removeFromHolder(file.getFileId(), MvHolderFactory.createMvPlayHolder(false), false);
        DownloadManager2.removeFromHolder(file.getFileId(), MvHolderFactory.createMvPlayHolder(true), false);
        if (!TextUtils.isEmpty(file.getFilePath())) {
            new File(file.getFilePath()).delete();
        }
    }

    /** Drops the kept copy of the file of this id. */
    public static void clearCachedFile(long fileId) {
        clearCache(DownloadManager2.getFileById(fileId));
    }

    /** Marks the MV's kept copies to be dropped by the next commitClear. */
    public static void clearCachedFileByMv(MV mv) {
        synchronized (PENDING) {
            for (KGFile file : getCachedFiles(mv)) {
                PENDING.add(file.getFileId());
            }
        }
    }

    /** Drops the copies that clearCachedFileByMv marked. */
    public static void commitClear() {
        List<Long> ids;
        synchronized (PENDING) {
            ids = new ArrayList<Long>(PENDING);
            PENDING.clear();
        }
        for (Long id : ids) {
            clearCachedFile(id);
        }
    }

    /** Keeps the newest kept copies, as many as the settings name, and drops the others. */
    public static void clear() {
        int keep = AudioEffectPreferences.getInstance().getMvCacheCount();
        trim(MvHolderFactory.createMvPlayHolder(false), keep > 0 ? keep : DEFAULT_CACHE_COUNT, 0);
    }

    /** Drops the kept copies of the ads played before the MVs. */
    public static void clearAdCache() {
        trim(MvHolderFactory.createMvPlayHolder(true), 0, 0);
    }

    /** Drops every kept copy of an MV (the settings' clearing of the cache). */
    public static void clearMvCache() {
        trim(MvHolderFactory.createMvPlayHolder(false), 0, 0);
        clearAdCache();
    }

    /** Drops the oldest kept copies until bytes more are free on the disk of the copies. */
    public static void freeSpace(long bytes) {
        trim(MvHolderFactory.createMvPlayHolder(false), 0, bytes);
    }

    /**
     * Drops the holder's copies, the least recently used first, down to keep of them; with a
     * positive bytes, only until that much more is free.
     */
    private static void trim(FileHolder holder, int keep, long bytes) {
        List<KGFileDownloadInfo> infos = new ArrayList<KGFileDownloadInfo>(DownloadManager2.getFileDownloadInfos(holder));
        Collections.sort(infos, new Comparator<KGFileDownloadInfo>() {
            @Override
            public int compare(KGFileDownloadInfo a, KGFileDownloadInfo b) {
                long ta = a.getFilePath() == null ? 0 : new File(a.getFilePath()).lastModified();
                long tb = b.getFilePath() == null ? 0 : new File(b.getFilePath()).lastModified();
                return ta < tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        long freed = 0;
        int count = infos.size();
        for (KGFileDownloadInfo info : infos) {
            if (bytes > 0 ? freed >= bytes : count <= keep) {
                break;
            }
            String path = info.getFilePath();
            long length = path == null ? 0 : new File(path).length();
            DownloadManager2.removeFromHolder(info.getFileId(), holder, false);
            if (path != null && new File(path).delete()) {
                freed += length;
            }
            count--;
        }
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "trim " + holder.getName() + ": " + count + " kept, " + freed + " bytes freed");
        }
    }

    private static boolean exists(KGFile file) {
        return file != null && !TextUtils.isEmpty(file.getFilePath()) && new File(file.getFilePath()).isFile();
    }
}
