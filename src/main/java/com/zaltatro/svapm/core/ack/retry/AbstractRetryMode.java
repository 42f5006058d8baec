/*
 * Base for retry handlers linked in a chain. Each holds its request parameters and the next
 * handler given at construction, which getNextHandler returns so callers can walk the chain.
 * lastException and retried are left for subclasses to use.
 */
package com.zaltatro.svapm.core.ack.retry;

import com.zaltatro.svapm.core.ack.entity.RetryExtraParam;

public abstract class AbstractRetryMode implements RetryHandler {

    protected RetryHandler retryMode;
    protected RetryExtraParam extraParam;
    protected Exception lastException;
    protected boolean retried = false;

    protected AbstractRetryMode(RetryExtraParam extraParam, RetryHandler retryMode) {
        this.extraParam = extraParam;
        this.retryMode = retryMode;
    }

    @Override
    public RetryHandler getNextHandler() {
        return retryMode;
    }

    @Override
    public RetryExtraParam getExtraParam() {
        return extraParam;
    }

    @Override
    public String toString() {
        // getType comes from the concrete subclass, so the text differs by mode.
        return "AbstractHttpRetryMode{" +
                "mRetryExtraParam=" + extraParam +
                ", mType=" + getType() +
                '}';
    }

}
