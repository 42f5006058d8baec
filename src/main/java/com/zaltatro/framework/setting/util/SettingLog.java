package com.zaltatro.framework.setting.util;

import com.zaltatro.common.utils.DebugLog;

/**
 * The debug log of the settings and the local library's list helpers.
 */
public class SettingLog {
    private static final String TAG = "SettingLog";

    public static void log(String msg) {
        write(TAG, msg);
    }

    public static void write(String tag, String msg) {
        if (DebugLog.enabled) {
            DebugLog.debug(tag, msg);
        }
    }
}
