package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.HostFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrying in test mode: none, so that a test server's failures show as they are instead of
 * being hidden by another line.
 */
public class TestRetryStrategy extends RetryDispatcher {

    private static final TestRetryStrategy INSTANCE = new TestRetryStrategy();

    public static TestRetryStrategy getInstance() {
        return INSTANCE;
    }

    @Override
    public List<RetryPolicy> getRetryList(List<String> urls, boolean detect, HostFilter filter) {
        return new ArrayList<>();
    }
}
