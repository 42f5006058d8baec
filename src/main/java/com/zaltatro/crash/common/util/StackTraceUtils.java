package com.zaltatro.crash.common.util;

import android.util.Log;

/**
 * Turns a throwable into the text that the error reports and logs carry.
 */
public class StackTraceUtils {

    /** The throwable's class, message and frames, with its causes; "" for null. */
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }
}
