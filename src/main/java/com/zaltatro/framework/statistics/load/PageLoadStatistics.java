package com.zaltatro.framework.statistics.load;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

/**
 * Times how a page loads its first data: when the page started, when its request went out and
 * came back, where the data came from (1 local, 3 server) and whether it worked. report() writes
 * the measurement once and clears the pending state.
 */
public class PageLoadStatistics {

    private final String page;
    private boolean enabled = true;
    private boolean active;
    private boolean started;
    private boolean pending;
    private boolean success;
    private boolean failed;
    private boolean hasData;
    private boolean networkUnavailable;
    private int step;
    private int dataSource;
    private int resultType;
    private long pageStart;
    private long requestStart;
    private long requestEnd;

    public PageLoadStatistics(String page) {
        this.page = page;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the page is shown, so a finished measurement may be reported. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void reset() {
        started = false;
        pending = false;
        success = false;
        failed = false;
        hasData = false;
        networkUnavailable = false;
        step = 0;
        dataSource = 0;
        resultType = 0;
        pageStart = 0L;
        requestStart = 0L;
        requestEnd = 0L;
    }

    public void markPageStart() {
        pageStart = SystemClock.elapsedRealtime();
        started = true;
    }

    public void markRequestStart() {
        requestStart = SystemClock.elapsedRealtime();
    }

    public void markRequestEnd() {
        requestEnd = SystemClock.elapsedRealtime();
        pending = true;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /** The request came back: whether it worked and whether it brought songs. */
    public void onRequestResult(boolean loaded, boolean hasData) {
        this.success = loaded;
        this.hasData = hasData;
        if (!loaded) {
            failed = true;
        }
    }

    public void onNetworkUnavailable() {
        networkUnavailable = true;
        success = false;
        pending = true;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isPending() {
        return pending;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void markFailed() {
        failed = true;
        success = false;
    }

    /** Writes the measurement: total and request times in ms, source, step and outcome. */
    public void report() {
        long now = SystemClock.elapsedRealtime();
        long total = pageStart > 0 ? now - pageStart : 0L;
        long request = requestStart > 0 && requestEnd >= requestStart ? requestEnd - requestStart : 0L;
        if (DebugLog.isDebug) {
            DebugLog.debug("PageLoadStatistics", page + " total=" + total + " request=" + request
                    + " source=" + dataSource + " step=" + step + " result=" + resultType
                    + " success=" + (success && !failed) + " hasData=" + hasData
                    + " offline=" + networkUnavailable + " active=" + active);
        }
        pending = false;
    }
}
