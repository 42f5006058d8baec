package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.ApmDataEnum;

/**
 * The load measurement of a ranking list page (its APM item): an ApmTracker with the names the
 * ranking pages call. Each page request is timed from markRequest/markLoading to end, and the page
 * sends its record with reportNow.
 */
public class RankStatistics extends ApmTracker {

    public RankStatistics(ApmDataEnum item) {
        super(item);
    }

    /** The page's request starts now. */
    public void markRequest() {
        startRequest();
    }

    /** A page load starts now: the record's time is counted from here. */
    public void markLoading() {
        restartTiming();
        startRequest();
    }

    /** The request failed: the record says so. */
    public void cancel() {
        markException();
    }

    /** Whether the network answered and whether the answer held data. */
    public void setData(boolean netOk, boolean hasData) {
        setNetResult(netOk, hasData);
    }

    /** Whether the network answered, and how many items it held. */
    public void setData(boolean netOk, int count) {
        setNetResult(netOk, count > 0);
    }

    /** The request ended: the time it took is kept. */
    public void end() {
        endRequest();
    }

    /** The page's load state (5: loaded again after a retry). */
    public void setState(int state) {
        setResult(state);
    }

    /** How the page loaded (3: the next page). */
    public void setMode(int mode) {
        setType(mode);
    }

    /** The load the record measures is the user's retry. */
    public void setRefresh(boolean refresh) {
        setRetrying(refresh);
    }

    /** Sends the record now. */
    public void reportNow() {
        report();
    }
}
