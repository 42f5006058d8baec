package com.zaltatro.fanxing.pro.net;

/**
 * Hears the outcome of one live-service request: the parsed result with the server's time (or
 * the time the request took, as the request names it), or the error code, message and kind.
 */
public interface DataCallback<T> {
    void success(T data, long time);

    void fail(int errorCode, String errorMsg, ErrorType errorType);
}
