package com.zaltatro.fanxing.allinone.base.net.core.dns.smart;

import com.zaltatro.common.utils.DebugLog;

/** The smart line dispatching's log. */
public final class SmartNetLog {

    private static final String TAG = "SmartNet";

    private SmartNetLog() {
    }

    public static void debug(String msg) {
        if (DebugLog.logEnabled) {
            DebugLog.debug(TAG, msg);
        }
    }
}
