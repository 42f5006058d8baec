package com.zaltatro.common.utils;

import android.content.Intent;
import android.util.Log;

/**
 * The app's log. Everything goes to logcat only while logging is switched on (debug flag 1);
 * release runs keep it off. The callers read the switch under many names, all kept equal here.
 */
public final class DebugLog {

    public static final String TAG = "remix";

    public static final int FLAG_LOGCAT = 1;
    public static final int FLAG_DISABLE_ACK = 4;

    public static boolean isDebug, enabled, DEBUG, isEnabled, debugEnabled, e, debug, isDebugEnabled,
            logEnabled, DEBUG_ENABLED, LOG_ENABLED, verbose, isDebuggable, isDevMode, isVerbose, errorEnabled,
            testMode, errorLogEnabled, ENABLED, TEST_MODE, isDebugMode;

    /** Debug flag 4: acknowledgements to the server left out while debugging. */
    public static boolean disableAck;

    private DebugLog() {
    }

    public static void setDebugFlag(int flag, boolean on) {
        if (flag == FLAG_LOGCAT) {
            setEnabled(on);
        } else if (flag == FLAG_DISABLE_ACK) {
            disableAck = on;
        }
    }

    public static void setEnabled(boolean on) {
        isDebug = enabled = DEBUG = isEnabled = debugEnabled = e = debug = isDebugEnabled = logEnabled = on;
        DEBUG_ENABLED = LOG_ENABLED = verbose = isDebuggable = isDevMode = isVerbose = errorEnabled = on;
        testMode = errorLogEnabled = ENABLED = TEST_MODE = isDebugMode = on;
    }

    // ---- switches

    public static boolean isDebug() { return isDebug; }
    public static boolean isEnabled() { return isDebug; }
    public static boolean isDebugEnabled() { return isDebug; }
    public static boolean isLogEnabled() { return isDebug; }
    public static boolean isDebugMode() { return isDebug; }
    public static boolean isTraceEnabled() { return isDebug; }
    public static boolean isLoggable() { return isDebug; }
    public static boolean isVerbose() { return isDebug; }
    public static boolean isVerboseEnabled() { return isDebug; }
    public static boolean isTestMode() { return isDebug; }
    public static boolean isTimingEnabled() { return isDebug; }
    public static boolean isDebugOn() { return isDebug; }
    public static boolean isLogOn() { return isDebug; }
    public static boolean c() { return isDebug; }
    public static boolean isLogcatEnabled() { return isDebug; }
    public static boolean isErrorEnabled() { return isDebug; }
    public static boolean shouldLog() { return isDebug; }
    public static boolean isTestEnv() { return isDebug; }
    public static boolean isDebugBuild() { return isDebug; }
    public static boolean isPerfLogEnabled() { return isDebug; }

    // ---- the writers

    /** The last lines written, for error reports (getLog). */
    private static final java.util.ArrayDeque<String> RECENT = new java.util.ArrayDeque<>();
    private static final int RECENT_MAX = 50;

    private static void write(int priority, String tag, String msg) {
        if (isDebug) {
            tag = tag == null || tag.length() == 0 ? TAG : tag;
            msg = msg == null ? "null" : msg;
            Log.println(priority, tag, msg);
            synchronized (RECENT) {
                if (RECENT.size() == RECENT_MAX) {
                    RECENT.removeFirst();
                }
                RECENT.addLast(tag + ": " + msg);
            }
        }
    }

    /** The last lines that the log wrote, one a line; null when it wrote none. */
    public static String getLog() {
        synchronized (RECENT) {
            if (RECENT.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (String line : RECENT) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        }
    }

    /** A step of a flow (playback, loading) under its tag. */
    public static void logFlow(String tag, String msg) { write(Log.DEBUG, tag, msg); }

    /** How long something took, under its tag. */
    public static void perf(String tag, String msg) { write(Log.DEBUG, tag, msg); }

    /** Logs that the named method runs, with the depth callers of the code that called this. */
    public static void traceMethod(String method, int depth) {
        if (!isDebug) {
            return;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder(method);
        for (int i = 1; i < stack.length && i <= depth + 1; i++) {
            sb.append(i == 1 ? " at " : " <- ").append(stack[i]);
        }
        write(Log.DEBUG, TAG, sb.toString());
    }

    private static void write(String tag, Throwable t) {
        if (isDebug) {
            Log.println(Log.ERROR, tag == null || tag.length() == 0 ? TAG : tag, Log.getStackTraceString(t));
        }
    }

    // (tag, message)
    public static void log(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logDebug(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logD(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void print(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void printLog(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void printDebug(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void printFlow(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logWithTag(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logTag(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logMessage(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logDetail(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logLong(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logToFile(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void logFile(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void trace(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void logTrace(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void verbose(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void logVerbose(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void v(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void info(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void i(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void logI(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void logInfo(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void f(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void b(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void warn(String tag, String msg) { write(Log.WARN, tag, msg); }
    public static void w(String tag, String msg) { write(Log.WARN, tag, msg); }
    public static void logWarn(String tag, String msg) { write(Log.WARN, tag, msg); }
    public static void logWarning(String tag, String msg) { write(Log.WARN, tag, msg); }
    public static void e(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void error(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void logError(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void printError(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void taggedError(String tag, String msg) { write(Log.ERROR, tag, msg); }

    /** Written even when logging is off. */
    public static void logAlways(String tag, String msg) {
        Log.println(Log.INFO, tag == null || tag.length() == 0 ? TAG : tag, msg == null ? "null" : msg);
    }
    public static void forceLog(String tag, String msg) { logAlways(tag, msg); }
    public static void logForce(String tag, String msg) { logAlways(tag, msg); }

    // (message)
    public static void log(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void debug(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void d(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void logDebug(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void print(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void printMessage(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void logMessage(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void record(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void c(String msg) { write(Log.DEBUG, TAG, msg); }
    public static void trace(String msg) { write(Log.VERBOSE, TAG, msg); }
    public static void verbose(String msg) { write(Log.VERBOSE, TAG, msg); }
    public static void info(String msg) { write(Log.INFO, TAG, msg); }
    public static void i(String msg) { write(Log.INFO, TAG, msg); }
    public static void logInfo(String msg) { write(Log.INFO, TAG, msg); }
    public static void infoMessage(String msg) { write(Log.INFO, TAG, msg); }
    public static void warn(String msg) { write(Log.WARN, TAG, msg); }
    public static void w(String msg) { write(Log.WARN, TAG, msg); }
    public static void error(String msg) { write(Log.ERROR, TAG, msg); }
    public static void logError(String msg) { write(Log.ERROR, TAG, msg); }

    /** Logs the thread that runs now under the given name. */
    public static void logThread(String name) {
        write(Log.DEBUG, name, "thread " + Thread.currentThread().getName());
    }

    /** Logs where the caller stands: the call stack under the given tag. */
    public static void printStack(String tag) {
        if (isDebug) {
            write(Log.DEBUG, tag, getCallStack());
        }
    }
    public static void logTrace(String tag) { printStack(tag); }
    public static void logStack(String tag) { printStack(tag); }
    public static void logStackTrace(String tag) { printStack(tag); }
    public static void printCallStack(String tag) { printStack(tag); }

    public static void logIntent(Intent intent) {
        if (isDebug) {
            write(Log.DEBUG, TAG, intent == null ? "null intent"
                    : intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
    }

    // (throwable)
    public static void e(Throwable t) { write(TAG, t); }
    public static void error(Throwable t) { write(TAG, t); }
    public static void exception(Throwable t) { write(TAG, t); }
    public static void printException(Throwable t) { write(TAG, t); }
    public static void logException(Throwable t) { write(TAG, t); }
    public static void logError(Throwable t) { write(TAG, t); }
    public static void printStackTrace(Throwable t) { write(TAG, t); }
    public static void logThrowable(Throwable t) { write(TAG, t); }
    public static void printThrowable(Throwable t) { write(TAG, t); }
    public static void printError(Throwable t) { write(TAG, t); }
    public static void printStack(Throwable t) { write(TAG, t); }
    public static void trace(Throwable t) { write(TAG, t); }
    public static void warn(Throwable t) { write(TAG, t); }
    public static void logWarning(Throwable t) { write(TAG, t); }
    public static void logCaught(Throwable t) { write(TAG, t); }
    public static void print(Throwable t) { write(TAG, t); }
    public static void c(Throwable t) { write(TAG, t); }

    // (tag, throwable)
    public static void e(String tag, Throwable t) { write(tag, t); }
    public static void error(String tag, Throwable t) { write(tag, t); }
    public static void logError(String tag, Throwable t) { write(tag, t); }
    public static void logException(String tag, Throwable t) { write(tag, t); }
    public static void logThrowable(String tag, Throwable t) { write(tag, t); }
    public static void printException(String tag, Throwable t) { write(tag, t); }
    public static void logWithTag(String tag, Throwable t) { write(tag, t); }
    public static void print(String tag, Throwable t) { write(tag, t); }

    // ---- where the caller stands

    public static String getCallStack() {
        return Log.getStackTraceString(new Throwable("call stack"));
    }

    public static String getStackInfo() {
        return getCallerInfo();
    }

    /** "Class.method(File:line)" of the code that called DebugLog. */
    public static String getCallerInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement el : stack) {
            if (!el.getClassName().equals(DebugLog.class.getName())) {
                return el.toString();
            }
        }
        return "";
    }

    // ---- crash records

    /** The file where a native crash's record waits for the next start: its content, a blank line, its detail. */
    private static java.io.File soCrashFile() {
        return new java.io.File(com.zaltatro.common.constant.StoragePaths.CRASH_CACHE_DIR, "so_crash.txt");
    }

    /** The native crash record left by the last run, or null when there is none. */
    public static com.zaltatro.common.entity.SoCrashInfo getSoCrashInfo() {
        java.io.File file = soCrashFile();
        if (!file.isFile()) {
            return null;
        }
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
            int split = text.indexOf("\n\n");
            return split < 0 ? new com.zaltatro.common.entity.SoCrashInfo(text, "")
                    : new com.zaltatro.common.entity.SoCrashInfo(text.substring(0, split), text.substring(split + 2));
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static void clearSoCrashInfo() {
        soCrashFile().delete();
    }

    /** A crash report of a caught throwable: its message, with its stack trace as the detail. */
    public static com.zaltatro.common.entity.CrashReportData createCrashData(Throwable t) {
        com.zaltatro.common.entity.CrashReportData data = new com.zaltatro.common.entity.CrashReportData(
                t == null ? "" : String.valueOf(t), t == null ? "" : Log.getStackTraceString(t));
        data.setType("java");
        return data;
    }
}
