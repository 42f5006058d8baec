package com.zaltatro.framework.statistics.report;

import com.zaltatro.datacollect.base.core.FlowZoneUtils;

/**
 * Sends the statistics still waiting on the data collect queue (those a failed or not yet started
 * upload left there), on the calling thread.
 */
public class PendingStatisticsSender {
    /** Returns whether nothing is left waiting. */
    public boolean send() {
        return FlowZoneUtils.getInstance().uploadNow();
    }
}
