package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The APM record of a failed request that told nothing of its cause.
 */
public class ItemInfo {
    /** A failure of the request (type E4) whose cause is unknown (code 0). */
    public static ApmRecord getDefaultRecord() {
        return new ApmRecord("E4", "0");
    }
}
