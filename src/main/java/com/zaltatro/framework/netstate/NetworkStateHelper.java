package com.zaltatro.framework.netstate;

import com.zaltatro.common.entity.QualityLevel;

/** Helpers of the connectivity watch (NetworkStateManager). */
public class NetworkStateHelper {

    /** Stops everything that waits on the manager for the network; a null manager was never used. */
    public static void unregister(NetworkStateManager manager) {
        if (manager != null) {
            manager.removeAllListeners();
        }
    }

    /**
     * Whether a download of this quality level waits on the network watch: the high and lossless
     * levels (QualityLevel.QUALITY_HIGHEST, QUALITY_SUPER) do, the smaller ones go at once.
     */
    public static boolean isNetworkRestricted(int quality) {
        return quality == QualityLevel.QUALITY_HIGHEST.getValue() || quality == QualityLevel.QUALITY_SUPER.getValue();
    }
}
