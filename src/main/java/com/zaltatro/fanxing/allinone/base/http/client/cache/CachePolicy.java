package com.zaltatro.fanxing.allinone.base.http.client.cache;

/**
 * How long a live-service request's cached response may still be used when the request reads the
 * cache (ResponseCache); a max age of 0 or less keeps it without limit.
 */
public class CachePolicy {
    private final long maxAgeMillis;

    public CachePolicy(long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
    }

    public long getMaxAgeMillis() {
        return maxAgeMillis;
    }

    /** Whether a response saved at savedTime (ms) is too old to use now. */
    public boolean isExpired(long savedTime) {
        return maxAgeMillis > 0 && System.currentTimeMillis() - savedTime > maxAgeMillis;
    }
}
