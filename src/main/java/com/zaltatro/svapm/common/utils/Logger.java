/*
 * Filters and writes Android log lines. Every helper ends in printLog, which drops empty messages,
 * uses a default tag when none is given, checks isLoggable, and appends the throwable's stack
 * trace to the message.
 */
package com.zaltatro.svapm.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.svapm.SdkConfig;

import java.util.Locale;

public class Logger {
    private static int minLevel = Log.INFO;
    /**
     * Copied from SdkConfig once, when Logger is first initialised, so later changes to
     * SdkConfig.statisticsEnabled are not seen here.
     */
    public static boolean logStatisticsEnabled = SdkConfig.getStatisticsEnabled();
    public static boolean verboseEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean errorEnabled = false;

    public static boolean isLoggable(int level) {
        // With statistics on, any level at or above minLevel (INFO by default) passes. With
        // statistics off, only ERROR and above pass. A minLevel of -1 blocks everything. For
        // example, DEBUG (3) is below INFO (4), so debug calls print nothing under the default.
        if (logStatisticsEnabled && level >= minLevel && minLevel != -1) {
            return true;
        } else {
            return level >= Log.ERROR && minLevel != -1;
        }
    }

    public static void printLog(int level, String tag, String msg, Throwable t) {
        if (!TextUtils.isEmpty(msg)) {
            if (TextUtils.isEmpty(tag)) {
                tag = "Fxlog";
            }
            if(isLoggable(level)) {
                // For a null throwable, Log.getStackTraceString returns "", so the line still ends
                // with ",Throwable=".
                Log.println(level, tag, msg + ",Throwable=" + Log.getStackTraceString(t));
            }
        }
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        printLog(Log.DEBUG, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        printLog(Log.INFO, tag, msg, t);
    }


    public static void error(String tag, String msg, Throwable t) {
        printLog(Log.ERROR, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        error(tag, msg, null);
    }

    public static void debugFormat(String format, Object... formatArgs) {
        String msg = format;
        if (formatArgs != null && formatArgs.length > 0) {
            msg = String.format(format, formatArgs);
        }

        debug(getCallerTag(), msg);
    }

    public static String getCallerTag() {
        // Reads the stack frame at the fixed index 4, so the tag names whichever method sits that
        // deep. The result depends on this being called through debugFormat.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String clsName = caller.getClassName();
        clsName = clsName.substring(clsName.lastIndexOf(".") + 1);
        return String.format(Locale.getDefault(), "%s.%s(L:%d)", clsName, caller.getMethodName(), caller.getLineNumber());
    }
}
