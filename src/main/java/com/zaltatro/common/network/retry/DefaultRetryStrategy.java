package com.zaltatro.common.network.retry;

/** The network layer's usual way of retrying: on the request's other urls and the netgate's hosts. */
public class DefaultRetryStrategy extends RetryDispatcher {

    private static final DefaultRetryStrategy INSTANCE = new DefaultRetryStrategy();

    public static DefaultRetryStrategy getInstance() {
        return INSTANCE;
    }
}
