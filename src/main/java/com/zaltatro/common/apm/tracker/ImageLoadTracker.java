package com.zaltatro.common.apm.tracker;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;

/**
 * Measures one image load for the performance statistics (APM) under its key: begin() when the
 * load starts, report(success) when it ends.
 */
public class ImageLoadTracker {
    private final ApmDataEnum dataEnum;

    public ImageLoadTracker(ApmDataEnum dataEnum) {
        this.dataEnum = dataEnum;
    }

    public void begin() {
        ApmReporter2.getInstance().recordTimePoint(dataEnum, -2L);
    }

    /** Records whether the load succeeded and, as now, when it ended. */
    public void report(boolean success) {
        ApmReporter2.getInstance().setSuccess(dataEnum, success);
        ApmReporter2.getInstance().recordDuration(dataEnum, -2L);
    }
}
