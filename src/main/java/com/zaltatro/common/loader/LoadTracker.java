package com.zaltatro.common.loader;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;

/**
 * Measures the load of a list page for the performance statistics (APM) under its key: start()
 * when the request goes out, end() when its answer is in, report() once the list shows it. A
 * refresh calls reset() and restart() first, so the measure begins again.
 */
public class LoadTracker {
    private final ApmDataEnum dataEnum;
    private boolean started;
    private boolean retry;
    private boolean error;
    private boolean success;
    private boolean hasData;
    private int requestType;
    private int loadType;
    private int itemCount;

    public LoadTracker(ApmDataEnum dataEnum) {
        this.dataEnum = dataEnum;
    }

    /** Whether there is a key to measure under. */
    public boolean isEnabled() {
        return dataEnum != null;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /** Whether the request came back, and whether it brought any entry. */
    public void setResult(boolean success, boolean hasData) {
        this.success = success;
        this.hasData = hasData;
    }

    public void markError() {
        this.error = true;
    }

    /** Forgets what the last load recorded. */
    public void reset() {
        started = false;
        error = false;
        success = false;
        hasData = false;
        requestType = 0;
        loadType = 0;
        itemCount = 0;
    }

    /** Drops the measure under way, so the next start() begins a new one. */
    public void restart() {
        if (isEnabled()) {
            ApmReporter2.getInstance().cancelRecord(dataEnum);
        }
        started = false;
    }

    /** The request goes out now; a second call before report() keeps the first time. */
    public void start() {
        if (!isEnabled() || started) {
            return;
        }
        started = true;
        ApmReporter2.getInstance().markStart(dataEnum, -2L);
    }

    /** The answer of the request is in. */
    public void end() {
        if (!isEnabled() || !started) {
            return;
        }
        ApmReporter2.getInstance().addParam(dataEnum, "net_time", String.valueOf(android.os.SystemClock.elapsedRealtime()));
        ApmReporter2.getInstance().addParam(dataEnum, "has_data", hasData ? "1" : "0");
        if (error) {
            ApmReporter2.getInstance().addParam(dataEnum, "error", "1");
        }
    }

    /** The list shows the answer: sends the measure with what was recorded. */
    public void report() {
        if (!isEnabled() || !started) {
            return;
        }
        ApmReporter2 reporter = ApmReporter2.getInstance();
        reporter.addParam(dataEnum, "retry", retry ? "1" : "0");
        reporter.addParam(dataEnum, "request_type", String.valueOf(requestType));
        reporter.addParam(dataEnum, "load_type", String.valueOf(loadType));
        reporter.addParam(dataEnum, "count", String.valueOf(itemCount));
        reporter.setSuccess(dataEnum, success && !error);
        reporter.markEnd(dataEnum, -2L);
        started = false;
    }
}
