package com.zaltatro.android.netmusic.report;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;

/**
 * The load report of a page's data, to the debug log: each load (from the net or not, whether the
 * answer was good, with its response's record) and how many retries the user asked for before it.
 */
public class PageLoadReporter {
    private final String pageId;
    private int retries;

    public PageLoadReporter(String pageId) {
        this.pageId = pageId;
    }

    /** The user asked the page to load again. */
    public void markRetry() {
        retries++;
    }

    /** A load ended: fromNet, it came from the server; succeeded, its answer was good; record, how it went. */
    public void reportLoad(boolean fromNet, boolean succeeded, ApmRecord record) {
        if (DebugLog.isDebug) {
            DebugLog.d("PageLoadReporter", "page " + pageId + " load fromNet=" + fromNet + " ok=" + succeeded
                    + " retries=" + retries + (record == null ? "" : " error=" + record.getErrorType()));
        }
    }
}
