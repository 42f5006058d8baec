/*
 * Counts successes, failures and timeouts for a named request type and derives percentage rates
 * from those counts. A timeout is counted only together with a failure.
 */
package com.zaltatro.fanxing.allinone.base.dns.weight;

/**
 * <p/>
 * 通用请求统计信息
 * <p/>
 */
public class RequestStats {

    public int successCount = 0;
    public int failureCount = 0;
    public int timeoutCount = 0;

    private String name;

    public RequestStats(String name) {
        this.name = name;
    }

    public float getFailureRate() {
        // The denominator is success plus failure, with 0 returned when nothing is recorded.
        // Example: 3 successes and 1 failure give a failure rate of 25.0.
        long tmp = successCount + failureCount;
        return tmp == 0 ? 0 : (float) (failureCount * 100.0 / tmp);
    }

    public float getTimeoutRate() {
        long tmp = successCount + failureCount;
        return tmp == 0 ? 0 : (float) (timeoutCount * 100.0 / tmp);
    }

    public void record(boolean failed, boolean timedout) {
        if (!failed) {
            // At Integer.MAX_VALUE, all three counters reset before the increment, so the counted
            // one restarts at 1.
            if (successCount == Integer.MAX_VALUE) {
                reset();
                successCount++;
            } else {
                successCount++;
            }
            return;
        } else {
            if (failureCount == Integer.MAX_VALUE) {
                reset();
                failureCount++;
            } else {
                failureCount++;
            }
        }
        // Reached only on the failure branch, because a success returns early.
        if (timedout) {
            timeoutCount++;
        }
    }

    public void reset() {
        successCount = 0;
        failureCount = 0;
        timeoutCount = 0;
    }
}
