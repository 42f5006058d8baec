package com.zaltatro.common.filemanager.service.mv;

import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.mv.MvCacheKey;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

import java.util.HashMap;
import java.util.Map;

/** What is known of the MVs' play caches: their durations, and how much of each is cached. */
public final class MvCacheService {

    private static final Map<MvCacheKey, Integer> durations = new HashMap<>();

    private MvCacheService() {
    }

    /** The MV's duration in seconds, as its player found it. */
    public static synchronized void updateDuration(MvCacheKey key, int seconds) {
        if (key != null && seconds > 0) {
            durations.put(key, seconds);
        }
    }

    /** The MV's duration in seconds; 0 while unknown. */
    public static synchronized int getDuration(MvCacheKey key) {
        Integer seconds = durations.get(key);
        return seconds == null ? 0 : seconds;
    }

    /** {total bytes, cached bytes} of the MV's cache (by the MV's hash, else its music hash); null when none is known. */
    public static long[] getCacheInfo(String hash, String musicHash) {
        KGFileDownloadInfo info = hash == null ? null : DownloadManager2.getDownloadInfo(hash.toLowerCase());
        if (info == null && musicHash != null) {
            info = DownloadManager2.getDownloadInfo(musicHash.toLowerCase());
        }
        return info == null ? null : new long[]{info.getFileSize(), info.getDownloadedSize()};
    }
}
