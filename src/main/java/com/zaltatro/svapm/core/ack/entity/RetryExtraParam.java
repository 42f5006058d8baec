package com.zaltatro.svapm.core.ack.entity;

import java.util.Map;

/**
 * @info base-retry param
 */

public class RetryExtraParam {

    public String url;
    public String visitUrl;
    public long interval;
    public long timeout;
    public long retryDelay;
    public Map<String, String> headers;
    /** When the request on this route started and how long it took (elapsedRealtime, ms). */
    public long startTime;
    public long costTime;

    /**
     * Prints only the two URLs. Interval, timeout, retryDelay and headers never appear in logs.
     */
    @Override
    public String toString() {
        return "RetryExtraParam{" +
                "mVisitUrl='" + visitUrl + '\'' +
                ", mUrl='" + url + '\'' +
                '}';
    }

}
