package com.zaltatro.android.ads.adlinkstat;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

/**
 * Stand-in for the third-party ad link reporting service (ad services are not rebuilt): it takes
 * the links that the ad code hands it, skips empty or switched-off ones, and logs the rest without
 * sending anything outside the app.
 */
public class AdLinkSender {
    private static final String TAG = "AdLinkSender";

    private AdLinkSender() {
    }

    /** Returns whether the link would be reported: it has a URL and reporting is on. */
    public static boolean send(LinkEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getUrl()) || !entity.isEnabled()) {
            return false;
        }
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "ad link not sent (stand-in): " + entity);
        }
        return true;
    }
}
