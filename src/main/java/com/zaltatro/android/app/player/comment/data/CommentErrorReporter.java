/*
 * Thin static wrappers that pass comment error codes, messages and throwables on to the shared
 * ExceptionReporter.
 */
package com.zaltatro.android.app.player.comment.data;

import com.zaltatro.common.exceptionreport.ExceptionReporter;

public class CommentErrorReporter {
    public static void reportError(int i, String str) {
        ExceptionReporter.getInstance().report(i, str);
    }
    public static void reportErrorCode(int i) {
        ExceptionReporter.getInstance().report(i);
    }
    public static void reportException(int i, Throwable th) {
        // A null throwable still reports the code, just without an exception.
        if (th != null) {
            ExceptionReporter.getInstance().report(i, th);
        } else {
            reportErrorCode(i);
        }
    }
}
