/*
 * Hands each log call straight to the BiManager singleton as a report with the given key and text.
 */
package com.zaltatro.fanxing.allinone.bi.core;

import com.zaltatro.fanxing.allinone.bi.report.BiManager;

public final class BiLog {
    public static int logLevel = 14;

    public static void log(String key, String params) {
        BiManager.getInstance().report(key, params);
    }

    // Debug output is a no-op
    public static void debug(String TAG, String message) {
    }
}
