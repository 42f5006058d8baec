package com.zaltatro.android.app.fanxing.live.apm;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.stat.ApmParams;

/**
 * One APM record of a live list's load: {@link #start()} when the load begins, the result and,
 * on failure, the error type, place and code, then {@link #finish()} reports it with the time it
 * took. A record is reported once.
 */
public class ApmReporter {

    private final ApmParams params;
    private boolean finished;

    public ApmReporter(ApmParams params) {
        this.params = params;
    }

    public void start() {
        ApmReporter2.getInstance().recordTimePoint(params.getDataEnum(), -2L);
    }

    public void setSuccess(boolean success) {
        params.setSuccess(success);
    }

    public void setErrorType(String errorType) {
        params.setTe(errorType);
    }

    public void setErrorPosition(String position) {
        params.setPosition(position);
    }

    public void setErrorCode(String code) {
        params.setFs(code);
    }

    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        ApmDataEnum dataEnum = params.getDataEnum();
        ApmReporter2 reporter = ApmReporter2.getInstance();
        if (!params.isSuccess()) {
            reporter.putString(dataEnum, "te", params.getTe());
            reporter.putString(dataEnum, "position", params.getPosition());
            reporter.putString(dataEnum, "fs", params.getFs());
        }
        if (params.getPara() != null) {
            reporter.putString(dataEnum, "para", params.getPara());
        }
        reporter.putFlag(dataEnum, params.isSuccess());
        reporter.recordDuration(dataEnum, -2L);
    }
}
