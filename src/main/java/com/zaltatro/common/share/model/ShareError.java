package com.zaltatro.common.share.model;

/** A QQ share that failed: the client's code and message. */
public class ShareError {
    private final int code;
    private final String message;

    public ShareError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
