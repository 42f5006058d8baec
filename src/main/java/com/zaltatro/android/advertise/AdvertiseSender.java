package com.zaltatro.android.advertise;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

/**
 * Stand-in for the app's own ad report server (ad services are not rebuilt): it takes the report
 * requests that the ad code hands it, skips empty ones and logs the rest without sending anything
 * outside the app.
 */
public class AdvertiseSender {
    private static final String TAG = "AdvertiseSender";

    private AdvertiseSender() {
    }

    /** Returns whether the report would be sent: it has a request. */
    public static boolean send(String reportUrl) {
        if (TextUtils.isEmpty(reportUrl)) {
            return false;
        }
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "ad report not sent (stand-in): " + reportUrl);
        }
        return true;
    }
}
