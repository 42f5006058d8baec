package com.zaltatro.android.netmusic.search.log;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.data.protocol.LogTarget;

/**
 * The debug log of the search result pages: what a page did, and for whom.
 */
public class SearchLog {
    private static final String TAG = "search";

    public static void record(String text) {
        DebugLog.d(TAG, text);
    }

    /** flag marks an entry the page wants told apart, e.g. one from a correction. */
    public static void recordWithTarget(String text, LogTarget target, boolean flag) {
        DebugLog.d(TAG, text + " -> " + target + (flag ? " (flagged)" : ""));
    }
}
