package com.zaltatro.common.utils;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Checks that developers leave in the code. With logging on (a debug run) a broken check throws,
 * so that it is seen at once; in a release run it is only logged and the app goes on.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    /** A check failed: throws in a debug run, logs otherwise. */
    public static void fail(String message) {
        IllegalStateException e = new IllegalStateException(message == null ? "unexpected state" : message);
        if (DebugLog.isDebug) {
            throw e;
        }
        DebugLog.logAlways(TAG, e.getMessage() + "\n" + DebugLog.getCallStack());
    }

    public static void fail() { fail(null); }
    public static void assertFail(String message) { fail(message); }
    public static void assertFailed(String message) { fail(message); }

    /** Code that runs in the mini-app process only: fails when {@code inKmaProcess} is false. */
    public static void assertKmaProcess(boolean inKmaProcess) {
        if (!inKmaProcess) {
            fail("not in the mini-app process");
        }
    }

    /** Something went wrong that the code recovers from: logged with where it happened. */
    public static void reportIssue(String message) {
        DebugLog.w(TAG, (message == null ? "issue" : message) + " at " + DebugLog.getCallerInfo());
    }

    public static void logError(String message) { reportIssue(message); }

    /** Something went wrong with the exception: logged with its stack. */
    public static void logError(String message, Exception e) {
        DebugLog.w(TAG, (message == null ? "" : message) + " " + android.util.Log.getStackTraceString(e));
    }

    /** The same for any throwable (an error that reached an rx error handler, say). */
    public static void logError(String message, Throwable t) {
        DebugLog.w(TAG, (message == null ? "" : message) + " " + android.util.Log.getStackTraceString(t));
    }

    /** Logs the state the code was in (its call stack), after an unexpected failure. */
    public static void printState() {
        DebugLog.w(TAG, DebugLog.getCallStack());
    }

    public static void reportError() { reportIssue(null); }
    public static void reportError(String message) { reportIssue(message); }
    /** As {@link #fail(String)} when the error is fatal, as {@link #reportIssue(String)} otherwise. */
    public static void reportError(String message, boolean fatal) {
        if (fatal) {
            fail(message);
        } else {
            reportIssue(message);
        }
    }
    public static void reportUnexpected() { reportIssue("unexpected"); }
    public static void reportUnexpectedState() { reportIssue("unexpected state"); }
    public static void onDecodeFailed() { reportIssue("decode failed"); }

    public static void reportIf(String message, boolean condition) {
        if (condition) {
            reportIssue(message);
        }
    }

    /** Marks a point the developers follow in the log. */
    public static void trace() {
        DebugLog.trace(TAG, DebugLog.getCallerInfo());
    }

    /** Writes the arguments a callback got to the log the developers follow. */
    public static void logArgs(Object... args) {
        DebugLog.trace(TAG, java.util.Arrays.toString(args));
    }

    public static void init() { trace(); }
    public static void checkState() { trace(); }
    public static void ensureReady() { trace(); }
    public static void checkInit() { trace(); }
    public static void checkEnvironment() { trace(); }
    public static void checkBeforeAction() { trace(); }
    public static void beforeShowToast() { trace(); }

    // ---- checks

    public static void assertTrue(boolean condition) {
        if (!condition) {
            fail("check failed");
        }
    }

    public static void check(boolean condition) { assertTrue(condition); }
    public static void checkTrue(boolean condition) { assertTrue(condition); }
    public static void require(boolean condition) { assertTrue(condition); }

    public static void assertEquals(int expected, int actual) {
        if (expected != actual) {
            fail("expected " + expected + " but was " + actual);
        }
    }

    public static void checkEquals(int expected, int actual) { assertEquals(expected, actual); }

    public static void assertEquals(String expected, String actual) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            fail("expected " + expected + " but was " + actual);
        }
    }

    /** Each argument must be non-null. */
    public static void assertNotNull(Object... values) {
        if (values == null) {
            fail("null");
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                fail("argument " + i + " is null");
            }
        }
    }

    public static void checkNotNull(Object... values) { assertNotNull(values); }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fail("must run on the main thread, not " + Thread.currentThread().getName());
        }
    }

    public static void checkThread() { assertMainThread(); }
    public static void checkMainThread() { assertMainThread(); }

    public static void ensureNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fail("must not run on the main thread");
        }
    }

    public static void checkNotMainThread() { ensureNotMainThread(); }

    /** A message for developers, shown only in a debug run. */
    public static void showMessage(String message) {
        if (DebugLog.isDebug) {
            ToastUtils.show(message);
        }
        DebugLog.w(TAG, message);
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** A list handed on must hold no null entries. */
    public static void checkList(java.util.List<?> list) {
        if (list != null && list.contains(null)) {
            fail("list holds a null entry");
        }
    }

    /** Whether the MV now playing bypassed its cached copy and plays from its origin URL. */
    private static volatile boolean mvProxyBypassed;

    public static void setMvProxyBypassed(boolean bypassed) {
        mvProxyBypassed = bypassed;
    }

    public static boolean isMvProxyBypassed() {
        return mvProxyBypassed;
    }
}
