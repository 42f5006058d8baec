package com.zaltatro.android.app.fanxing.common.exception;

/** An answer that holds no data that can be used. */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
