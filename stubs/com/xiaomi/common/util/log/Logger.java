/* Stand-in for the Mi push SDK's logger, which can't be had here: it writes to the Android log. */
package com.xiaomi.common.util.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "MiPushStats";

    private Logger() {
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
