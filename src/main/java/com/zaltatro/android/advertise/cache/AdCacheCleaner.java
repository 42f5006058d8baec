package com.zaltatro.android.advertise.cache;

import com.zaltatro.android.common.utils.CacheUtils;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * Deletes the ad pictures and videos kept on storage that no ad has used for a month: ads change
 * far faster, so such files belong to ads that are over.
 */
public class AdCacheCleaner {

    public static final long AD_KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /** Runs on a background thread: it walks the ad folders. */
    public static void clean() {
        String[] dirs = {StoragePaths.adsDir, StoragePaths.flowAdsDir, StoragePaths.playerAdsDir,
                StoragePaths.playerAdvertisementDir, StoragePaths.musicPackageAdDir, StoragePaths.mvAdDir};
        for (String dir : dirs) {
            CacheUtils.deleteOlderThan(new File(dir), AD_KEEP_MILLIS);
        }
    }
}
