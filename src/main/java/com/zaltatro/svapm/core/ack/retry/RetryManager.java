package com.zaltatro.svapm.core.ack.retry;

import java.util.ArrayList;
import java.util.List;

/**
 * The retry routes of a url: the handlers to try in turn when a request to it fails. The program
 * holds no concrete retry mode, so no url has routes: each request is sent as it is, and its
 * failure goes straight to the caller.
 */
public class RetryManager {
    private static final RetryManager INSTANCE = new RetryManager();

    public static RetryManager getInstance() {
        return INSTANCE;
    }

    /** The routes of the url, first one first; empty when it has none. */
    public List<RetryHandler> getRetryHandlers(String url) {
        return new ArrayList<>();
    }
}
