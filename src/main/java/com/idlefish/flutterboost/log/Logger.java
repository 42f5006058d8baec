/*
 * Defines two error-logging calls, one with a throwable and one without.
 */
package com.idlefish.flutterboost.log;

/**
 * Receives error log messages.
 */
public interface Logger {
    void logError(String tag, String message);
    void logErrorWithCause(String tag, String message, Throwable throwable);
}
