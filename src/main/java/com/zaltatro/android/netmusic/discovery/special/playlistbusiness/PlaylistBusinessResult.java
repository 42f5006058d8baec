/*
 * Carries the outcome of one business config fetch: status, error code, entries, an APM trace and
 * whether it may be cached.
 */
package com.zaltatro.android.netmusic.discovery.special.playlistbusiness;

import android.os.SystemClock;

import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.ArrayList;

public class PlaylistBusinessResult {

    private int statusCode;
    /**
     * Stays -1 until set; reportResult uses it as the failure detail when no trace exists.
     */
    private int lastErrorCode = -1;
    private ArrayList<BusinessBean> beans;
    private long fetchTime;
    private boolean cacheable;
    private ApmRecord trace;

    /**
     * Cache age counts from object creation on the boot-based elapsed clock, and results are
     * cacheable unless told otherwise.
     */
    public PlaylistBusinessResult() {
        this.cacheable = true;
        this.fetchTime = SystemClock.elapsedRealtime();
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public void setLastErrorCode(int code) {
        this.lastErrorCode = code;
    }

    public ArrayList<BusinessBean> getBeans() {
        return beans;
    }

    public void setBeans(ArrayList<BusinessBean> beans) {
        this.beans = beans;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public boolean isSuccess() {
        // Only status 1 counts as success; the default 0 means failure.
        return this.statusCode == 1;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public ApmRecord getTrace() {
        return trace;
    }

    public void setTrace(ApmRecord traceRecord) {
        this.trace = traceRecord;
    }
}
