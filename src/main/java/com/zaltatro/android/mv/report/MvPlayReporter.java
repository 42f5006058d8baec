package com.zaltatro.android.mv.report;

import com.zaltatro.common.utils.DebugLog;

/**
 * Stand-in for the ad service's play report of an ad MV (ad services are not rebuilt here): the
 * report is logged and goes no further.
 */
public class MvPlayReporter {

    public void send(MvPlayReport report) {
        if (report != null && DebugLog.isDebug) {
            DebugLog.d("MvPlayReporter", "ad mv played: " + report.status + " " + report.genre);
        }
    }
}
