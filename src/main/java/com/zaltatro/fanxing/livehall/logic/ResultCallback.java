package com.zaltatro.fanxing.livehall.logic;

/** Receives the result of a live-list request: the parsed result, or the error code and message. */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail(int code, String message);
}
