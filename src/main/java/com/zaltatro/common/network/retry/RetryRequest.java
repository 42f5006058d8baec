package com.zaltatro.common.network.retry;

/** Where a retry goes and how it went: its address, the original one, when it started and its cost. */
public class RetryRequest {
    public String url;
    /** The original url the retry stands in for. */
    public String domain;
    public long startTime;
    /** Milliseconds the try took, set once it has answered or failed. */
    public double costMs;

    @Override
    public String toString() {
        return "RetryRequest={url: " + url + ", domain: " + domain + ", startTime: " + startTime
                + ", costMs: " + costMs + "}";
    }
}
