package com.zaltatro.common.utils;

/**
 * The log under the name some modules use; it writes through DebugLog and its switch.
 */
public final class LogUtil {

    public static boolean isDebug = DebugLog.isDebug;
    public static boolean DEBUG = DebugLog.isDebug;

    private LogUtil() {
    }

    public static void d(String tag, String msg) { DebugLog.d(tag, msg); }
    public static void debug(String tag, String msg) { DebugLog.d(tag, msg); }
    public static void log(String tag, String msg) { DebugLog.d(tag, msg); }
    public static void print(String tag, String msg) { DebugLog.d(tag, msg); }
    public static void trace(String tag, String msg) { DebugLog.trace(tag, msg); }
    public static void info(String tag, String msg) { DebugLog.i(tag, msg); }
    public static void e(String tag, String msg) { DebugLog.e(tag, msg); }
    public static void e(Throwable t) { DebugLog.e(t); }
    public static void printException(Throwable t) { DebugLog.e(t); }
}
