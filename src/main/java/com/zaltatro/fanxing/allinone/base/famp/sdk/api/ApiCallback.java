/*
 * Reports the result of a call: either an error code with a message, or data.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api;

public interface ApiCallback<T> {
    void onError(int code, String msg);

    void onSuccess(T data);
}
