package com.zaltatro.fanxing.allinone.base.net.socket.retry;

/**
 * How often a connection goes through its addresses again after a whole pass has failed: at most
 * maxRetries more passes, the n-th after delaysMs[n] milliseconds (the last delay repeats; none
 * given means at once).
 */
public class RetryPolicy {
    private final long[] delaysMs;
    private final int maxRetries;

    public RetryPolicy(long[] delaysMs, int maxRetries) {
        this.delaysMs = delaysMs;
        this.maxRetries = maxRetries;
    }

    public boolean canRetry(int retried) {
        return retried < maxRetries;
    }

    public long getDelay(int retried) {
        if (delaysMs == null || delaysMs.length == 0) {
            return 0;
        }
        return delaysMs[Math.min(Math.max(retried, 0), delaysMs.length - 1)];
    }
}
