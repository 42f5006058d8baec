package com.zaltatro.android.app;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;

/**
 * Times the requests that a page reports by their statistics id: getStatSession starts one and
 * names it, reportStat ends it with its outcome and writes the result to the debug log.
 */
public class StatHelper {

    private static final String TAG = "StatHelper";

    /** A new session of the request id: the id and the time it started. */
    public static String getStatSession(String id) {
        return id + "_" + System.currentTimeMillis();
    }

    /** Ends the session: whether the request succeeded, how long it took, and its APM record (may be null). */
    public static void reportStat(String id, String session, boolean success, ApmRecord record) {
        long duration = -1;
        int split = session == null ? -1 : session.lastIndexOf('_');
        if (split >= 0) {
            try {
                duration = System.currentTimeMillis() - Long.parseLong(session.substring(split + 1));
            } catch (NumberFormatException e) {
                duration = -1;
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, id + " " + session + " success=" + success + " duration=" + duration
                    + (record != null ? " error=" + record.getErrorType() + "/" + record.getErrorCode() : ""));
        }
    }
}
