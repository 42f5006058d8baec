package com.zaltatro.fanxing.pro.net;

/** Hears the outcome of one live-service request: its result, or the error code, message and kind. */
public interface ResponseListener<T> {
    void success(T object);

    void fail(int errorCode, String errorMsg, ErrorType errorType);
}
