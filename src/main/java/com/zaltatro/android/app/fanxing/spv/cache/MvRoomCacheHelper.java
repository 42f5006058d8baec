package com.zaltatro.android.app.fanxing.spv.cache;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.entity.AudioQuality;

import java.util.HashMap;
import java.util.Map;

/**
 * Which MVs of the video lists were downloaded in this process, by hash: how many downloads were
 * started for each and the quality of the last one, so the lists can tell the MVs kept locally.
 */
public final class MvRoomCacheHelper {

    private static final Map<String, Integer> counts = new HashMap<>();
    private static final Map<String, AudioQuality> qualities = new HashMap<>();

    private MvRoomCacheHelper() {
    }

    public static synchronized void recordDownload(MV mv, int count, AudioQuality quality) {
        if (mv == null || mv.getHash() == null) {
            return;
        }
        String key = mv.getHash().toLowerCase();
        Integer old = counts.get(key);
        counts.put(key, (old == null ? 0 : old) + count);
        if (quality != null) {
            qualities.put(key, quality);
        }
    }

    /** How many downloads of the MV (by hash) were started; 0 when none. */
    public static synchronized int getDownloadCount(String hash) {
        Integer count = hash == null ? null : counts.get(hash.toLowerCase());
        return count == null ? 0 : count;
    }

    /** The quality of the MV's last download; null when none. */
    public static synchronized AudioQuality getDownloadQuality(String hash) {
        return hash == null ? null : qualities.get(hash.toLowerCase());
    }
}
