package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.common.business.unicom.entity.UnicomResponse;

/**
 * Stands in for the carrier plan service's query, which can't be reached from this build: every
 * query gets an answer without a code, so no plan dialog follows.
 */
public class UnicomResponseParser {

    public UnicomResponse parse(String requestId, String extra) {
        return new UnicomResponse("", 0);
    }
}
