package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The APM record of a request that the server answered with an error code: error type "E3" (the
 * server's error), the code as fs, and the step where it happened as position.
 */
public final class UserAccountUtil {
    public static final String TYPE_SERVER = "E3";

    private UserAccountUtil() {
    }

    public static ApmRecord createApmRecord(String errorCode, int position) {
        ApmRecord record = new ApmRecord(TYPE_SERVER, errorCode);
        record.setPosition(String.valueOf(position));
        return record;
    }

    /** The record of the first step (position 1). */
    public static ApmRecord createApmRecord(String errorCode) {
        return createApmRecord(errorCode, 1);
    }
}
