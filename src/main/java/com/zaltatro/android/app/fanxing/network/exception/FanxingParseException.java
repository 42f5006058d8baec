package com.zaltatro.android.app.fanxing.network.exception;

/** An answer whose body could not be read as the expected JSON. */
public class FanxingParseException extends Exception {
    public FanxingParseException(String message) {
        super(message);
    }
}
