package com.idlefish.flutterboost.log;

import android.util.Log;

/**
 * Logger is just using Android Log class to print the log.
 */
public class AndroidLogger implements Logger {

    @Override
    public void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Passes the throwable to Log.e so its stack trace is printed too.
     */
    @Override
    public void logErrorWithCause(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
