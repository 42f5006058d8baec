package com.zaltatro.common.useraccount.entity;

/** How an account operation (an avatar upload, a profile update) ended: whether it succeeded, the server's error code and its message. */
public class OperationResult {
    public final boolean success;
    public final int code;
    public final String message;

    public OperationResult(boolean success, String message) {
        this(success, 0, message);
    }

    public OperationResult(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
