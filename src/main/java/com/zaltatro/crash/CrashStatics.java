package com.zaltatro.crash;

import android.content.Context;

import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.datacollect.net.AppContext;

/**
 * The crash statistics process: it sends the exception and crash reports that the app's processes
 * stored, and stores the crashes of its own process.
 */
public class CrashStatics {
    private static boolean started;

    public static synchronized void init(Context context) {
        if (started) {
            return;
        }
        started = true;
        AppContext.setContext(context);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            ExceptionReporter.getInstance().reportException(0, e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
        ExceptionReporter.getInstance().sendStored();
    }
}
