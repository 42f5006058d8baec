/*
 * Caches the remaining cloud upload count from a server status query for one minute. The cache
 * lives in static fields shared by every instance, while the querying flag belongs to each
 * instance.
 */
package com.zaltatro.android.musiccloud.upload;

import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.procotol.MusicCloudQueryStatusProtocol;

public class MusicCloudQuotaChecker {
    // 1: uploads remaining, 2: quota used up
    private static volatile int quotaStatus;
    private static volatile int remainCount = 0;
    public static volatile int cachedRemainCount = -1;
    private static volatile long lastQueryTime = 0L;
    private volatile boolean querying = false;

    private static final long CACHE_TTL = 60 * 1000L;

    /**
     * Returns 0 when the cloud is unavailable, which also resets the cache, or when Wi-Fi is off.
     * Outside debug mode a fresh cache or a running query returns the cached count; debug always
     * queries. Only a status 1 reply updates count, status and time, so a failed query returns the
     * previous count.
     */
    public int queryRemainCount(boolean debug) {
        if (!MusicCloudHelper.isAvailable()) {
            resetCache();
            return 0;
        }
        if (!MusicCloudManager.getInstance().isWifiAvailable()) {
            return 0;
        }
        if (!debug) {
            if (!isCacheExpired()) {
                return remainCount;
            }
            if (querying) {
                return remainCount;
            }
        }
        querying = true;
        MusicCloudQueryStatusProtocol protocol = new MusicCloudQueryStatusProtocol();
        MusicCloudQueryStatusProtocol.MusicCloudQueryStatusResult r =
                protocol.queryStatus("query");
        if (r != null && r.getStatus() == 1) {
            remainCount = r.getData().getRemainCount();
            if (remainCount > 0) {
                quotaStatus = 1;
            } else {
                quotaStatus = 2;
            }
            lastQueryTime = System.currentTimeMillis();
            cachedRemainCount = remainCount;
        }
        querying = false;
        return remainCount;
    }

    /**
     * True for any status other than 1, including the initial 0 before any successful query.
     */
    public boolean isQuotaExhausted() {
        return quotaStatus != 1;
    }

    private boolean isCacheExpired() {
        return System.currentTimeMillis() - lastQueryTime > CACHE_TTL;
    }

    public static void resetCache() {
        quotaStatus = 2;
        remainCount = 0;
        lastQueryTime = 0L;
        cachedRemainCount = -1;
    }
}
