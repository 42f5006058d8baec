package com.zaltatro.ktv.android.protocol.common;

/** Hears what a sing-service request gives its caller: the result, or the error code, message and kind. */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFail(int errorCode, String errorMessage, ProtocolError error);
}
