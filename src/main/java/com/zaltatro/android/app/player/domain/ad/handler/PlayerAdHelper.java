package com.zaltatro.android.app.player.domain.ad.handler;

import com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;

/**
 * Plain stand-in for the ad service's handling of a click on a player page ad (the ad service is
 * not rebuilt): the ad carries only its id, so the click is logged and opens nothing.
 */
public class PlayerAdHelper {
    private static final String TAG = "PlayerAdHelper";

    public static void handleAdClick(DelegateFragment fragment, PlayerAdEntity.ADBean adBean) {
        if (adBean == null) {
            return;
        }
        DebugLog.d(TAG, "ad click " + adBean.getId() + " from " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
    }

    /** The click on a player page ad, logged before it is handled (the ad service's click report is not rebuilt). */
    public static void trackAdClick(PlayerAdEntity.ADBean adBean) {
        if (adBean != null) {
            DebugLog.d(TAG, "ad click report " + adBean.getId());
        }
    }

    /** Handling a click failed: the ad the page holds is dropped (the stand-in keeps none, so this only logs). */
    public static void clearAdCache() {
        DebugLog.d(TAG, "ad cache cleared");
    }
}
