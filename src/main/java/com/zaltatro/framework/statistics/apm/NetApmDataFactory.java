package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.data.record.ApmRecord;

/** Makes the interface performance record that a report falls back on when the request left none. */
public class NetApmDataFactory {

    /** A record with no error type and no error code set, as empty text rather than null. */
    public static ApmRecord createDefault() {
        return new ApmRecord("", "");
    }
}
