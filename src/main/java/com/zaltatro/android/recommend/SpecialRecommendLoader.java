package com.zaltatro.android.recommend;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Continues browsing a recommended playlist (special) from a push: remembers the playlist id
 * for the fragment showing when the push arrives, which the recommend page reads and clears.
 */
public class SpecialRecommendLoader {

    private static volatile long pendingSpecialId;

    public static void continueBrowse(AbsFrameworkFragment fragment, long specialId) {
        if (fragment == null || specialId <= 0) {
            return;
        }
        pendingSpecialId = specialId;
    }

    /** The playlist id left to continue, or 0; clears it. */
    public static long takePendingSpecialId() {
        long id = pendingSpecialId;
        pendingSpecialId = 0;
        return id;
    }
}
