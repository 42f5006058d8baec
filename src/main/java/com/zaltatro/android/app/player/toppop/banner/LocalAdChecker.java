/*
 * Reports whether a user's locally cached ads still yield at least one banner to show for the
 * current playback info.
 */
package com.zaltatro.android.app.player.toppop.banner;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;

import java.util.List;

/**
 * 本地是否有合适可用的缓存
 */

public class LocalAdChecker {

    public static boolean hasValidCache(PlayerAdSelecter.SongRelatedInfo infoWrapper, PlayerAdStorageDealer.LocalAdCache localCache) {

        // LocalAdCache starts its timestamp at -1 and sets it only when storage held a result, so
        // a non-positive value means no cached result.
        if (localCache.getTimestamp2() <= 0) {
            return false;
        }

        boolean result = false;
        // Runs the full selection against the cache plus the persisted show/click/close records;
        // any non-empty result counts as a valid cache.
        List<PlayerBannerResult.PlayerBannerBean> needShowOnesLocal = PlayerAdSelecter.getInstance().selectBannerFromSource(infoWrapper, localCache, PlayerAdStorageDealer.getInstance().getRecords());
        if (needShowOnesLocal != null && !needShowOnesLocal.isEmpty()) {
            result = true;
        }
        return result;
    }
}
