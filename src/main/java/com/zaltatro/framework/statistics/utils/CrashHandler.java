package com.zaltatro.framework.statistics.utils;

import com.zaltatro.common.exceptionreport.ExceptionReporter;

/**
 * The crash logs kept from earlier runs.
 */
public final class CrashHandler {

    private CrashHandler() {
    }

    /** Sends the crash and exception reports stored so far. */
    public static void checkAndSendCrashLog() {
        ExceptionReporter.getInstance().sendStored();
    }
}
