package com.zaltatro.android.app.fanxing.network.exception;

/** A request that was cancelled before its answer came; screens tell the user nothing of it. */
public class FanxingCancelException extends Exception {

    public FanxingCancelException(String message) {
        super(message);
    }
}
