/*
 * Routes Android logging through one static switch that starts off, so every level method does
 * nothing until setEnabled(true) is called; logIfNull works apart from that switch and hands a
 * report to a static sink when an object is null.
 */
package com.zaltatro.fanxing.allinone.base.a.a;

import android.util.Log;

public class Logger {
    /** Where logIfNull reports a missing object: a tag, a message and a detail. */
    public interface LogSink {
        void report(String tag, String message, String detail);
    }

    /**
     * Sink used by logIfNull; while it is null, that method returns at once whatever object it is
     * given.
     */
    private static LogSink delegate;
    private static boolean enabled;

    public static void setEnabled(boolean z) {
        enabled = z;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void verbose(String str, String str2) {
        // The check happens before the call to Log, so a disabled logger skips Log entirely,
        // although callers have already built the message strings.
        if (enabled) {
            Log.v(str, str2);
        }
    }

    public static void debug(String str, String str2) {
        if (enabled) {
            Log.d(str, str2);
        }
    }

    public static void error(String str, String str2) {
        if (enabled) {
            Log.e(str, str2);
        }
    }

    public static void error(String str, String str2, Throwable th) {
        if (enabled) {
            Log.e(str, str2, th);
        }
    }

    public static void info(String str, String str2) {
        if (enabled) {
            Log.i(str, str2);
        }
    }

    public static void warn(String str, String str2) {
        if (enabled) {
            Log.w(str, str2);
        }
    }

    public static void warn(String str, Throwable th) {
        if (enabled) {
            Log.w(str, th);
        }
    }

    public static void warn(String str, String str2, Throwable th) {
        if (enabled) {
            Log.w(str, str2, th);
        }
    }

    /**
     * Reports only when the sink is set and obj is null; the enabled switch plays no part here.
     */
    public static void logIfNull(Object obj, String str, String str2, String str3) {
        LogSink logSink = delegate;
        if (logSink == null) {
            return;
        }
        if (obj == null) {
            logSink.report(str, str2, str3);
        }
    }
}
