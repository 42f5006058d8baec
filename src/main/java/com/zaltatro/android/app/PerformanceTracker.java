package com.zaltatro.android.app;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillTrace;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * Measures how long a page takes to load (APM id, e.g. "42215" for the daily recommendation):
 * begin when the load starts, points on the way (a name and its value), and end when it is done,
 * recording whether data came and, for a failure, the error type and code the page's trace kept.
 * An empty id measures nothing.
 */
public class PerformanceTracker {

    public static void begin(String apmId) {
        if (!TextUtils.isEmpty(apmId)) {
            ApmManager.getInstance().start(apmId);
        }
    }

    public static void addPoint(String apmId, String name, String value) {
        if (!TextUtils.isEmpty(apmId)) {
            ApmManager.getInstance().addParam(apmId, name, value);
        }
    }

    public static void end(String apmId, boolean success, DailyBillTrace trace) {
        if (TextUtils.isEmpty(apmId) || !ApmManager.getInstance().isStarted(apmId)) {
            return;
        }
        ApmManager.getInstance().setSuccess(apmId, success);
        ApmRecord record = trace == null ? null : trace.getErrorInfo();
        if (!success && record != null) {
            if (!TextUtils.isEmpty(record.getErrorType())) {
                ApmManager.getInstance().addParam(apmId, "te", record.getErrorType());
            }
            if (!TextUtils.isEmpty(record.getErrorCode())) {
                ApmManager.getInstance().addParam(apmId, "fs", record.getErrorCode());
            }
        }
        ApmManager.getInstance().end(apmId);
    }
}
