package com.zaltatro.android.download;

import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;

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
}
