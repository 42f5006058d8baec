package com.zaltatro.framework.statistics.tracker;

/**
 * Why a request's statistics report a failure: the request itself failed (it threw, so no answer
 * came; the loaders call it a network or a request error), or the answer came but its data was
 * refused.
 */
public final class ErrorType {
    public static final int NETWORK_ERROR = 1;
    public static final int REQUEST_ERROR = NETWORK_ERROR;
    public static final int DATA_ERROR = 2;

    private ErrorType() {
    }
}
