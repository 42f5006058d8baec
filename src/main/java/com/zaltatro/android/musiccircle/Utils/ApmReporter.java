/*
 * Wraps the ApmManager singleton to time two monitored events, each under its own fixed key.
 * reportStart and reportEnd each open their key with start. reportStartWithDetails and
 * reportEndWithDetails then close the matching key through reportWithState, which attaches a
 * success or failure state first. A key should be opened before its details call closes it.
 */
package com.zaltatro.android.musiccircle.Utils;

import com.zaltatro.common.apm.core.ApmManager;

/**
 * APM上报工具
 */

public class ApmReporter {

    //自定义错误码
    public static int errorCodeA = 900001;
    public static int errorCodeZero = 900000;
    public static int errorCodeB = 900002;
    public static int errorCodeC = 900003;

    public static void reportStart() {
        ApmManager.getInstance().start("42056");
    }

    public static void reportStartWithDetails(boolean isSuccess, String message, String position, int errorCode) {
        reportWithState("42056", isSuccess, message, position, errorCode);

    }

    public static void reportEnd() {
        ApmManager.getInstance().start("42057");
    }

    public static void reportEndWithDetails(boolean isSuccess, String message, String position, int errorCode) {
        reportWithState("42057", isSuccess, message, position, errorCode);

    }

    /**
     * Parameters must be added before end(key) closes the record. Success sends only state "1".
     * Failure sends state "0" plus the message, the position and the error code as text.
     */
    private static void reportWithState(String key, boolean isSuccess, String message, String position, int errorCode) {
        if (isSuccess) {
            ApmManager.getInstance().addParam(key, "state", "1");
            ApmManager.getInstance().end(key);
        } else {
            ApmManager.getInstance().addParam(key, "state", "0");
            ApmManager.getInstance().addParam(key, "te", message);
            ApmManager.getInstance().addParam(key, "position", position);
            ApmManager.getInstance().addParam(key, "fs", "" + errorCode);
            ApmManager.getInstance().end(key);
        }
    }

}
