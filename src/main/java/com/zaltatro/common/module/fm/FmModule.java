package com.zaltatro.common.module.fm;

import com.zaltatro.common.utils.DebugLog;

/**
 * The FM module as the rest of the app reaches it. trace records a step of FM playback (its
 * type and the values that go with it) in the log.
 */
public class FmModule {

    private static final String TAG = "FmModule";

    public static void trace(int type, long channelId, long value, int from, int extra) {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "trace type=" + type + " channel=" + channelId + " value=" + value
                    + " from=" + from + " extra=" + extra);
        }
    }
}
