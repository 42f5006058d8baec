package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

/** Starts song downloads on behalf of the player. */
public class DownloadErrorChecker {
    private static final String TAG = "DownloadErrorChecker";

    /**
     * Downloads the song whose chosen quality playback has already cached, into the local music
     * (the caller has checked the song's download fee and replaced the weaker local copy).
     * Returns the job, or null when the file manager refuses it.
     */
    public static KGDownloadJob downloadCached(String displayName, String hash, long musicId, int qualityLevel,
                                               int downloadSource, String downloadExtra, boolean isUseBatch) {
        KGFile file = new KGFile();
        file.setDisplayName(displayName);
        file.setMusicHash(hash);
        file.setFileHash(hash);
        file.setMixId(musicId);
        file.setQuality(qualityLevel);
        file.setSourceType(downloadSource);
        file.setSource(downloadExtra);
        KGDownloadJob job = DownloadManager2.download(file, FileHolderFactory.DOWNLOAD_HOLDER, true);
        DebugLog.debug(TAG, "downloadCached " + displayName + " quality " + qualityLevel
                + (isUseBatch ? " (batch)" : "") + " -> " + job);
        return job;
    }

    /**
     * The same download for the song that playback has cached as the file fileId: its name, mix
     * id and source come from that file; the source path and extra info go with the download.
     */
    public static KGDownloadJob addDownload(Initiator initiator, String hash, long fileId, QualityLevel quality,
                                            String source, String extraInfo, boolean isUseBatch) {
        KGFile cached = DownloadManager2.getFileById(fileId);
        String name = cached != null ? cached.getDisplayName() : hash;
        DebugLog.debug(TAG, "addDownload from " + source + (initiator != null ? " by " + initiator : ""));
        return downloadCached(name, hash, cached != null ? cached.getMixId() : 0, quality.getValue(),
                cached != null ? cached.getSourceType() : 0, extraInfo, isUseBatch);
    }

    /**
     * Run at the main screen's start: the song downloads that ended in failure and are meant to
     * resume by themselves are started again. Returns how many were restarted.
     */
    public static int check() {
        if (!DownloadManager2.isAvailable()) {
            return 0;
        }
        int restarted = 0;
        for (KGDownloadingInfo info : DownloadManager2.getDownloadingInfos(FileHolderFactory.DOWNLOAD_HOLDER)) {
            if (info != null && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED && info.isAutoResume()) {
                DownloadManager2.restartDownload(info.getJobId());
                restarted++;
            }
        }
        DebugLog.debug(TAG, "check restarted " + restarted);
        return restarted;
    }

    /**
     * Whether a failed download's error code tells of the network: the download engine got no
     * answer or a failed one for the file (103), or the song's address could not be fetched
     * because no answer came (6) or the server could not be reached (7), the codes the url
     * request gives such failures.
     */
    public static boolean isNetError(int errorCode) {
        return errorCode == 103 || errorCode == 6 || errorCode == 7;
    }

    /**
     * The url server answered for the song's hash but gave no address for it (its answer without
     * an err_code, which the url request counts as 1): the file of that hash can't be had.
     */
    public static boolean isHashNotFound(int errorCode) {
        return errorCode == 1;
    }

    /** The same answer for the address of a song of the user's music cloud. */
    public static boolean isCloudHashNotFound(int errorCode) {
        return isHashNotFound(errorCode);
    }

    /** The file of the download is gone from the device (105): it was deleted while it loaded. */
    public static boolean isFileNotFound(int errorCode) {
        return errorCode == 105;
    }

    public static boolean isFileMissing(int errorCode) {
        return isFileNotFound(errorCode);
    }

    /** The download engine got another size than the file's (102): a new attempt may well succeed. */
    public static boolean isRetryable(int errorCode) {
        return errorCode == 102;
    }

    /** The download engine could not write the file to the device (104): the storage is full or closed. */
    public static boolean isStorageError(int errorCode) {
        return errorCode == 104;
    }

    /**
     * Error types of a download task that a new fee check settles: the song (13) or its quality
     * (22) was refused for want of the right; a check that grants it lets the task go on.
     */
    public static boolean isErrorRetryable(int errorType) {
        return errorType == 13 || errorType == 22;
    }

    /** Error types that the youth mode causes: the task waits until the mode is off. */
    public static boolean isErrorSkippable(int errorType) {
        return isYouthModeLimit(errorType);
    }

    /** The youth mode keeps the song from downloading (32). */
    public static boolean isYouthModeLimit(int errorType) {
        return errorType == 32;
    }

    /**
     * The pay state (priority) of a download task from the fee server's answer for its song:
     * 1 free to download, 4 to be bought by itself, 5 to be bought with its album, 8 for the
     * music VIP.
     */
    public static int checkPayStatus(SongInfo2 song) {
        if (song == null || MusicFeeUtils.isFree(song)) {
            return 1;
        }
        if (MusicFeeUtils.isBuyable(song)) {
            return MusicFeeUtils.isSpecialSong(song) ? 5 : 4;
        }
        if (MusicFeeUtils.isVipSong(song)) {
            return 8;
        }
        return 1;
    }

    /** Hands the file of a task whose fee check passed to the downloads; null when there is no file or the file manager refuses it. */
    public static KGDownloadJob recordDownloadFile(Initiator initiator, KGFile file) {
        if (file == null) {
            return null;
        }
        KGDownloadJob job = DownloadManager2.download(file, FileHolderFactory.DOWNLOAD_HOLDER, true);
        DebugLog.debug(TAG, "recordDownloadFile " + file.getDisplayName()
                + (initiator != null ? " by " + initiator : "") + " -> " + job);
        return job;
    }

    /**
     * The task row of an MV download that the file manager took (the file of the MV whose row id
     * is mvId): it waits (state 1) until the download engine reports on it. wifiOnly keeps it to
     * Wi-Fi.
     */
    public static DownloadTask createTask(Initiator initiator, KGFile file, long mvId, boolean wifiOnly) {
        DownloadTask task = new DownloadTask();
        task.setSourceUrl(file.getKey());
        task.setState(1);
        task.setFileId(file.getFileId());
        task.setSongId(mvId);
        task.setMixId(file.getMixId());
        task.setHash(file.getFileHash());
        task.setMusicName(file.getDisplayName());
        task.setFilePath(file.getFilePath());
        task.setFileSize(file.getFileSize());
        task.setQuality(file.getQuality());
        task.setDownloadType(1);
        task.setWifiOnly(wifiOnly);
        task.setInitiator(initiator);
        task.setCreateTime(System.currentTimeMillis());
        return task;
    }
}
