package com.zaltatro.android.voicehelper.api.model;

/**
 * An answer of the voice-helper services: its status (1 done), the error code and message when
 * the service refused (0 and null when it didn't), and the answer's data.
 */
public class Result<T> {
    private int status;
    private int errorCode;
    private String error;
    private T data;

    public Result(int status, int errorCode, String error, T data) {
        this.status = status;
        this.errorCode = errorCode;
        this.error = error;
        this.data = data;
    }

    /** The service answered without an error. */
    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{status=" + status + ", errorCode=" + errorCode + ", error=" + error + ", data=" + data + "}";
    }
}
