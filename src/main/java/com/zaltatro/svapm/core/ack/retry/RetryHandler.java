package com.zaltatro.svapm.core.ack.retry;

import com.zaltatro.svapm.core.ack.entity.RetryExtraParam;

/**
 * One retry strategy, exposing its retry count, the error code for an exception, its type and
 * parameters, and a next handler to link to.
 */
public interface RetryHandler {

    int getRetryCount();

    int getErrorCode(Exception e);

    RetryHandler getNextHandler();

    int getType();

    RetryExtraParam getExtraParam();
}
