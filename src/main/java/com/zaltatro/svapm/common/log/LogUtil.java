package com.zaltatro.svapm.common.log;

import android.util.Log;

/**
 * The APM SDK's log.
 */
public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
