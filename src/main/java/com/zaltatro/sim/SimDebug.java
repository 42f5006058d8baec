package com.zaltatro.sim;

import com.zaltatro.common.utils.DebugLog;

/** The SIM info logs: on with the app's debug log, under the tag "sim_info". */
final class SimDebug {
    static final String TAG = "sim_info";
    static boolean enabled = DebugLog.enabled;

    private SimDebug() {
    }

    static void log(String message) {
        DebugLog.debug(TAG, message);
    }
}
