package com.zaltatro.common.app;

import android.util.Log;

/**
 * The uncaught exception handler set while strict mode reports a violation: it logs the exception,
 * then hands it to the handler that was in place before.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("AppExceptionHandler", "uncaught in " + thread.getName(), throwable);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
