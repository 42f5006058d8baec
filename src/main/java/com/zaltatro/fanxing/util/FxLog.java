package com.zaltatro.fanxing.util;

import com.zaltatro.common.utils.DebugLog;

/**
 * The live module's log: each call goes to the app's log (which writes only in debug builds),
 * under the given tag or the module's own.
 */
public class FxLog {

    private static final String TAG = "fanxing";

    /** A live room is open in this process; the room page keeps it. */
    public static volatile boolean inRoom;

    public static void log(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void log(String msg) {
        DebugLog.d(TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void d(String msg) {
        DebugLog.d(TAG, msg);
    }

    public static void c(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void debug(String msg) {
        DebugLog.d(TAG, msg);
    }

    public static void b(String msg) {
        DebugLog.d(TAG, msg);
    }

    public static void info(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        DebugLog.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        DebugLog.e(tag, msg);
    }
}
