package com.zaltatro.common.network;

import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * What went wrong with a request, as a measured action records it: "E1" when it failed on the way
 * (the exception's class as the detail), "E2" when the server answered with an HTTP error (the
 * code), "E4" when the server answered but the answer held nothing usable.
 */
public class RequestUtils {

    public static ApmRecord buildResponseStat(c.s<?> response) {
        if (response == null) {
            return new ApmRecord("E1", "0");
        }
        ApmRecord record = response.c() ? new ApmRecord("E4", "0", response.a())
                : new ApmRecord("E2", String.valueOf(response.a()), response.a());
        record.setDetail(response.b());
        return record;
    }

    public static ApmRecord buildErrorStat(Exception e) {
        ApmRecord record = new ApmRecord("E1", "0");
        record.setDetail(e.getClass().getSimpleName() + ":" + e.getMessage());
        return record;
    }
}
