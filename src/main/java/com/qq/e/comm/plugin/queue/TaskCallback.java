/*
 * Callback pair for a queued task: onSuccess receives a TaskResult with its Response2, and onError
 * receives the exception.
 */
package com.qq.e.comm.plugin.queue;

import com.qq.e.comm.plugin.http.Response2;
import com.qq.e.comm.plugin.http.TaskResult;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface TaskCallback {
    void onSuccess(TaskResult result, Response2 response);

    void onError(Exception e);
}
