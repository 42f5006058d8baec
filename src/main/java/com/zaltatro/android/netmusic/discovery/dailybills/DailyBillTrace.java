package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The load trace of the daily recommendation page: its error record (state, error type and
 * code) for the speed and failure reports. A new trace starts with state 0 and no error.
 */
public class DailyBillTrace {
    private final ApmRecord errorInfo = new ApmRecord();

    public ApmRecord getErrorInfo() {
        return errorInfo;
    }
}
