package com.zaltatro.framework.musicfees.mvfee;

import android.os.SystemClock;

import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.utils.DebugLog;

/**
 * Traces the MV fee checks (play and download): when a check starts, and how it ended (shown,
 * granted or not, failed, cancelled), with the time it took, for the debug log. It keeps the last
 * outcome.
 */
public class MvFeeManager {
    private static final String TAG = "MvFeeManager";
    private static long startTime;
    private static String lastOutcome;

    private static void record(String outcome, String item, String sourceTag) {
        long took = startTime > 0 ? SystemClock.elapsedRealtime() - startTime : -1;
        lastOutcome = outcome;
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, outcome + " item:" + item + " source:" + sourceTag + " took:" + took + "ms");
        }
    }

    private static String describe(FeeResponse response) {
        return response == null ? "no answer" : "status " + response.getStatus() + " error " + response.getErrorCode();
    }

    /** The outcome of the last check, or null. */
    public static String getLastOutcome() {
        return lastOutcome;
    }

    public static void startCheck() {
        startTime = SystemClock.elapsedRealtime();
        lastOutcome = null;
    }

    public static void onStartCheck() {
        startCheck();
    }

    public static void reset() {
        startTime = 0;
        lastOutcome = null;
    }

    public static void resetTrace() {
        startCheck();
    }

    public static void reportNotShown(String hash, String sourceTag) {
        record("not shown", hash, sourceTag);
    }

    public static void reportCheckResult(String hash, boolean playable, String sourceTag) {
        record(playable ? "playable" : "fee view", hash, sourceTag);
    }

    public static void reportCheckError(FeeResponse response, String hash, String sourceTag) {
        record("check failed: " + describe(response), hash, sourceTag);
    }

    public static void onQueryError(String item, String sourceTag) {
        record("query error", item, sourceTag);
    }

    public static void onQueryCancelled(String item, String sourceTag) {
        record("query cancelled", item, sourceTag);
    }

    public static void onQueryFailed(FeeResponse response, String item, String sourceTag) {
        record("query failed: " + describe(response), item, sourceTag);
    }

    public static void onResultMismatch() {
        record("answers don't match the files", null, null);
    }

    public static void onQuerySuccess(String item, boolean granted, String sourceTag) {
        record(granted ? "granted" : "answered", item, sourceTag);
    }

    public static void reportError(String item, String sourceTag) {
        record("error", item, sourceTag);
    }

    public static void reportCancel(String item, String sourceTag) {
        record("cancelled", item, sourceTag);
    }

    public static void reportResult(String item, boolean granted, String sourceTag) {
        record(granted ? "granted" : "not granted", item, sourceTag);
    }

    public static void reportFailure(FeeResponse response, String item, String sourceTag) {
        record("failed: " + describe(response), item, sourceTag);
    }
}
