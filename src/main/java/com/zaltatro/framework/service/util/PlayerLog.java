package com.zaltatro.framework.service.util;

import com.zaltatro.common.utils.DebugLog;

/** The player's log: the steps of loading and playing a song, written through DebugLog. */
public class PlayerLog {

    public static void log(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void write(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    /** Details that only a debug build writes. */
    public static void writeDetail(String tag, String msg) {
        if (DebugLog.isDebug) {
            DebugLog.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        DebugLog.e(tag, msg);
    }
}
