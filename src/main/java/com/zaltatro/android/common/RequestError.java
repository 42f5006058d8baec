package com.zaltatro.android.common;

/**
 * Why a request failed: the server's error code (or the HTTP status when the answer never came
 * through) and its message.
 */
public class RequestError {
    private final int code;
    private final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RequestError{" + code + ", " + message + "}";
    }
}
