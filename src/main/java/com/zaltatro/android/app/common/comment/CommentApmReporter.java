package com.zaltatro.android.app.common.comment;

import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.player.comment.request.CommentApi;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The failures of a comment page (pageType tells which) reported with their reason, and the page
 * cache of a module dropped.
 */
public class CommentApmReporter {

    public static void clearCache(String moduleCode) {
        CommentApi.clearCache(moduleCode);
    }

    /** A failed load: the reason, with the record's codes when there is one. */
    public static void report(String reason, ApmRecord record, int pageType) {
        String detail = record == null ? reason : reason + "," + record.getTe() + "," + record.getFs();
        CommentErrorReporter.reportError(pageType, detail);
    }

    public static void reportError(String errorCode, int pageType) {
        CommentErrorReporter.reportError(pageType, errorCode);
    }
}
