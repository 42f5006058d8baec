/*
 * Decides whether a failed download is retried, when, and counts the retries.
 */
package com.qq.e.comm.plugin.download.retry;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface RetryPolicy {
    boolean shouldRetry(int errorCode);

    int getRetryCount();

    boolean canRetryNow();

    long getRetryInterval();
}
