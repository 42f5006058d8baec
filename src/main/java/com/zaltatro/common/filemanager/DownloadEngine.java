package com.zaltatro.common.filemanager;

import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

import java.util.List;

/** The players' view of the file manager's downloads (see DownloadManager2). */
public class DownloadEngine {
    private static final DownloadEngine INSTANCE = new DownloadEngine();

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    /**
     * The download of the file with this key, when its file has at least the given quality; null
     * when there is none. A quality of 0 or less takes any.
     */
    public KGFileDownloadInfo getDownloadInfo(String fileKey, int quality) {
        KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(fileKey);
        if (info == null || quality <= 0) {
            return info;
        }
        KGFile file = DownloadManager2.getFileByKey(fileKey);
        return file == null || file.getQuality() >= quality ? info : null;
    }

    /** Whether a file with this hash is among the downloads that the holder runs. */
    public boolean isDownloading(String hash, FileHolder holder) {
        if (hash == null) {
            return false;
        }
        List<KGDownloadingInfo> infos = DownloadManager2.getDownloadingInfos(holder);
        if (infos != null) {
            for (KGDownloadingInfo info : infos) {
                if (info != null && hash.equalsIgnoreCase(info.getHash())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds (add true) or removes the listener of the downloads of a holder type. */
    public boolean registerListener(int holderType, DownloadListenerHolder listener, boolean add) {
        return DownloadManager2.registerListener(holderType, listener, add);
    }

    /** The same, for the listeners kept under a holder's name or key (see DownloadManager2). */
    public boolean registerListener(String holderName, DownloadListenerHolder listener, boolean add) {
        return DownloadManager2.registerListener(holderName, listener, add);
    }

    public boolean addListener(String holderName, DownloadListenerHolder listener, boolean add) {
        return registerListener(holderName, listener, add);
    }

    public boolean removeListener(String holderName, DownloadListenerHolder listener) {
        return registerListener(holderName, listener, false);
    }

    public boolean unregisterListener(String holderName, DownloadListenerHolder listener) {
        return registerListener(holderName, listener, false);
    }

    /** Starts downloading the file for the holder; null when the download service is gone. */
    public KGDownloadJob download(KGFile file, FileHolder holder, boolean dataIntegrityCheck) {
        return DownloadManager2.download(file, holder, dataIntegrityCheck);
    }

    /** The quality a cached copy is looked for at: the default, capped to standard without VIP. */
    public static int resolveQuality(int defaultQuality, boolean useVip) {
        return useVip ? defaultQuality : Math.min(defaultQuality, QualityLevel.QUALITY_STANDARD.getValue());
    }
}
