package com.zaltatro.android.mv.recommend;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;

/**
 * The recommended rooms of the video recommendation block, loaded once per process and kept
 * until clearCache (a refresh) drops them.
 */
final class RecommendCache {
    private static volatile FanxingRoomInfo cachedRoomInfo;

    private RecommendCache() {
    }

    static FanxingRoomInfo getCachedRoomInfo() {
        return cachedRoomInfo;
    }

    static void putRoomInfo(FanxingRoomInfo roomInfo) {
        cachedRoomInfo = roomInfo;
    }

    static void clearCache() {
        cachedRoomInfo = null;
    }
}
