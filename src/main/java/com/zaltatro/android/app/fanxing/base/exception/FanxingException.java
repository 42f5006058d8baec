package com.zaltatro.android.app.fanxing.base.exception;

/** A load that got no answer at all from its server. */
public class FanxingException extends Exception {

    public FanxingException(String message) {
        super(message);
    }
}
