package com.zaltatro.framework.audioad.util;

import com.zaltatro.common.utils.DebugLog;

/**
 * Stand-in for the audio ad's reports to the ad server (not rebuilt): each report goes to the
 * debug log only.
 */
public class AdReportUtils {

    public static void report(String event) {
        log("report", event);
    }

    public static void reportShow(String where) {
        log("show", where);
    }

    public static void reportClose(String where) {
        log("close", where);
    }

    public static void reportFail(Object trackingInfo, int failType) {
        log("fail", failType + " " + trackingInfo);
    }

    public static void sendCoverStatistics(String where) {
        log("cover", where);
    }

    private static void log(String kind, String what) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("Audio_ad_report", kind + ": " + what);
        }
    }
}
