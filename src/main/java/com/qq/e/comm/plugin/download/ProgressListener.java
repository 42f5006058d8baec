/*
 * Callback that receives a download's byte counts as it progresses.
 */
package com.qq.e.comm.plugin.download;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface ProgressListener {
    void onProgress(long renewBytes, long totalBytes);

}
