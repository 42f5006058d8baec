package com.zaltatro.framework.netmusic.base;

import com.zaltatro.common.apm.data.record.ApmRecord;

/** What every answer of the music services carries: whether it succeeded, and its APM record. */
public class BaseResponse {
    private boolean success;
    private ApmRecord apmRecord;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ApmRecord getApmRecord() {
        return apmRecord;
    }

    public void setApmRecord(ApmRecord apmRecord) {
        this.apmRecord = apmRecord;
    }
}
