/*
 * Wraps another Downloader and calls its doWork again until it succeeds or the RetryPolicy stops
 * it, sleeping the policy's interval between attempts. The error code and message combine the
 * wrapped downloader's values with a code and message set here when the network check ends the
 * loop. Size, progress listener and retry details pass through to the wrapped object.
 */
package com.qq.e.comm.plugin.download.retry;

import java.util.HashMap;
import java.util.Map;

import com.qq.e.comm.plugin.download.Downloader;
import com.qq.e.comm.plugin.download.ProgressListener;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class RetryDownloader implements Downloader {


    private final Downloader delegate;
    private final RetryPolicy retryPolicy;
    /**
     * Stays -1 until doWork has returned once; after that it holds the wall-clock time of the
     * whole call, all attempts and sleeps included.
     */
    private long elapsedTime = -1L;
    private int extraCode;
    private String extraMessage;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public RetryDownloader(Downloader downloader, RetryPolicy retryPolicy) {
        this.delegate = downloader;
        this.retryPolicy = retryPolicy;
    }

    @Override
    public int getErrorCode() {
        // Bitwise OR, so the code set on a network stop sits alongside the wrapped downloader's
        // bits; extraCode is 0 until that stop happens and is not cleared afterwards.
        return extraCode | delegate.getErrorCode();
    }

    @Override
    public String getErrorMsg() {
        return delegate.getErrorMsg() + "\t" + extraMessage;
    }

    @Override
    public boolean doWork() {
        boolean result = false;
        long start = System.currentTimeMillis();
        try {
            while (true) {
                result = delegate.doWork();
                if (result) {
                    break;
                }
                // The policy sees the combined code, so a code set by an earlier network stop is
                // part of what it judges.
                if (!retryPolicy.shouldRetry(getErrorCode())) {
                    result = false;
                    break;
                }
                try {
                    // An interrupt only cuts the sleep short; the loop continues to the network
                    // check and the next attempt.
                    Thread.sleep(retryPolicy.getRetryInterval());
                } catch (InterruptedException ignore) {
                }
                // 网络变化，暂停下载任务
                if (!retryPolicy.canRetryNow()) {
                    // Checked after the sleep, so a network that dropped while waiting ends the
                    // loop with this code instead of another failing attempt.
                    extraCode = 0x4000000;
                    extraMessage = "NetworkChangedAndPauseDownloadTask";
                    result = false;
                    break;
                }
                if (result) {
                    break;
                }
            }
        } catch (Throwable ignore) {
        }
        // Also reached when the wrapped downloader or the policy throws; the Throwable is
        // swallowed and false is returned, since no attempt had succeeded.
        elapsedTime = System.currentTimeMillis() - start;
        return result;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        if (delegate != null) {
            delegate.setProgressListener(listener);
        }
    }

    @Override
    public long getTotalBytes() {
        return delegate.getTotalBytes();
    }

    @Override
    public long getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public Map<String, Object> getRetryInfo() {
        // Builds a new map on each call; "core" nests the wrapped downloader's own map, which can
        // be null.
        Map<String, Object> retryInfo = new HashMap<>();
        retryInfo.put("retryCount", retryPolicy.getRetryCount());
        retryInfo.put("retryInterval", retryPolicy.getRetryInterval());
        retryInfo.put("core", delegate.getRetryInfo());
        return retryInfo;
    }

}
