/*
 * Receives a request's outcome, either an ItemInfo or an Exception, along with the request that
 * produced it.
 */
package com.qq.e.comm.plugin.d.callback;

import com.qq.e.comm.plugin.click.ItemInfo;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface ResponseCallback {
    void onSuccess(CallbackRequest request, ItemInfo info);

    void onFailure(CallbackRequest request, Exception e);
}
