package com.zaltatro.android.app.fanxing.network.exception;

/**
 * A request that the server answered with an error: its error code and the message the server
 * gave, which screens show as it is.
 */
public class FanxingApiException extends Exception {
    private final int errorCode;

    public FanxingApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
