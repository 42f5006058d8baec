package com.zaltatro.framework.service.util;

import com.zaltatro.common.utils.DebugLog;

/** Log of the playback service side, written through DebugLog. */
public class ServiceLog {

    public static void d(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    public static void write(String tag, String msg) {
        DebugLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        DebugLog.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        DebugLog.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        DebugLog.w(tag, msg + "\n" + android.util.Log.getStackTraceString(t));
    }

    public static void e(String tag, String msg) {
        DebugLog.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        DebugLog.e(tag, msg);
    }
}
