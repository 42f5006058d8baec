package com.zaltatro.framework.audioad.log;

import com.zaltatro.common.utils.DebugLog;

/** The audio ad's log: each event goes to the debug log under "Audio_ad". */
public class AdLogger {

    public static void log(String event) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("Audio_ad", event);
        }
    }
}
