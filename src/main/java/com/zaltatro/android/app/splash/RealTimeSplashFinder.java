/*
 * Looks up one splash by id in a list of valid splashes. It returns null early for a null or empty
 * list and for an id of zero or less.
 */
package com.zaltatro.android.app.splash;

import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class RealTimeSplashFinder {
    SplashAd findValidSplashById(int localValidId, List<SplashAd> validSplashes) {
        SplashAd result = null;
        if (validSplashes == null || validSplashes.isEmpty()) {
            if (DebugLog.DEBUG) {
                DebugLog.log("RealTimeSplashDelegateBase", "validSplashes null,return null");
            }
            return null;
        }
        if (0 >= localValidId) {
            if (DebugLog.DEBUG) {
                DebugLog.log("RealTimeSplashDelegateBase", "localValidId <=0,return null");
            }
            return null;
        }
        // Only the first entry whose id matches is examined. The break below ends the search in
        // both branches, so later entries with the same id are never looked at.
        for (SplashAd ad : validSplashes) {
            if (ad.getId() != localValidId) {
                continue;
            }
            if (!ad.isTodayShowable()) {
                result = ad;
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.log("RealTimeSplashDelegateBase",
                            "TodayCountExhaust,splashId:" + localValidId);
                }
            }
            break;
        }
        return result;
    }
}
