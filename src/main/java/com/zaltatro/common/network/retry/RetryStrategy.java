package com.zaltatro.common.network.retry;

/**
 * How requests move to another host when one fails. A user registers under its tag, asks for the
 * address to load (resolveUrl) and, after a failure, for the address to retry on (getRetryUrl).
 */
public interface RetryStrategy {

    void register(String tag);

    void unregister(String tag);

    /** The address the tag's request goes to first. */
    String resolveUrl(String tag, String url);

    /** The address to retry a failed request on, or null when there is none left. */
    String getRetryUrl(String tag, String url);
}
