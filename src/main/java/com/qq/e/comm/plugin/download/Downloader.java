/*
 * Contract for one download attempt: doWork reports success, then error code, message, size,
 * timing and retry details describe it.
 */
package com.qq.e.comm.plugin.download;

import java.util.Map;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface Downloader {

    int getErrorCode();

    String getErrorMsg();

    boolean doWork();

    void setProgressListener(ProgressListener listener);

    long getTotalBytes();

    long getElapsedTime();

    Map<String, Object> getRetryInfo();

}
