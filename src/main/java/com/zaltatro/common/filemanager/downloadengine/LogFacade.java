/*
 * Static front that forwards each log call to one shared, pluggable Logger and silently drops the
 * call when none is set. Every method reads the delegate into a local, null-checks it, then
 * forwards, so calling before a delegate exists is harmless and simply logs nothing.
 */
package com.zaltatro.common.filemanager.downloadengine;

public class LogFacade {

    /**
     * Shared by all callers; null means all logging is disabled.
     */
    private static Logger delegate;

    public static void logInfo(String msg, String value) {
        // Copying the static field to a local keeps the null check and the call on the same
        // reference even if the field is reassigned concurrently.
        Logger delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.info(msg, value);
        }
    }

    public static void logDebug(String message) {
        Logger delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.debug(message);
        }
    }

    public static void logWarning(String msg, String value) {
        Logger delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.warn(msg, value);
        }
    }

    public static void logVerbose(String message) {
        Logger delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.verbose(message);
        }
    }

    public static void logError(Throwable e) {
        Logger delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.error(e);
        }
    }

    public static void logWarningException(Throwable e) {
        Logger delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.warnException(e);
        }
    }

    public static void logFatal(Throwable e) {
        Logger delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.fatal(e);
        }
    }

    public static boolean isLoggable() {
        Logger delegate = LogFacade.delegate;
        // False without a delegate; otherwise the delegate decides.
        return delegate != null && delegate.isLoggable();
    }

    /**
     * Backend contract; info and warn take a message plus a separate value string.
     */
    public interface Logger {

        void info(String msg, String value);

        void debug(String msg);

        void warn(String msg, String value);

        void verbose(String msg);

        void error(Throwable e);

        void warnException(Throwable e);

        void fatal(Throwable e);

        boolean isLoggable();
    }
}
