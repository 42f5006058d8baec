/*
 * Defines a request that hands its result to the ResponseCallback passed to request.
 */
package com.qq.e.comm.plugin.d.callback;

import sdk.SdkMark;

@SdkMark(code = 55)
public interface CallbackRequest {
    void request(ResponseCallback callback);
}
