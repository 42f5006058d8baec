package com.zaltatro.common.network.retry;

/** Makes the retry strategy of one user (a web page): it keeps the addresses that user tried. */
public class RetryStrategyFactory {

    public static RetryStrategy create() {
        return new RetryDispatcher();
    }
}
