package com.zaltatro.android.netmusic.search.stat.report;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * Ends a measured request with its result and sends it: whether it succeeded and, for a failure,
 * the record's error (type "te", code "fs", HTTP code "http"). The request's start is marked by
 * its caller (recordTimePoint, in System.currentTimeMillis() time), so the end is taken in the same
 * time.
 */
public final class ApmResultReporter {

    private ApmResultReporter() {
    }

    public static void report(ApmDataEnum measurement, boolean success, ApmRecord record) {
        ApmReporter2 reporter = ApmReporter2.getInstance();
        reporter.putFlag(measurement, success);
        if (!success && record != null) {
            reporter.putString(measurement, "te", record.getErrorType());
            reporter.putString(measurement, "fs", record.getErrorCode());
            reporter.putString(measurement, "http", String.valueOf(record.getHttpCode()));
        }
        reporter.markEnd(measurement, System.currentTimeMillis());
    }
}
