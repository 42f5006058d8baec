package com.zaltatro.framework.setting.log;

import com.zaltatro.common.utils.DebugLog;

/**
 * The debug log of the checks on the user's songs (lost local or collected songs).
 */
public class FileLog {

    public static void debug(String tag, String msg) {
        if (DebugLog.enabled) {
            DebugLog.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        DebugLog.i(tag, msg);
    }
}
