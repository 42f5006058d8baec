package com.zaltatro.common.entity;

/**
 * The outcome of a server request: the server's status (1 for success), its error code, and the
 * data parsed from the answer.
 */
public class NetworkResult<T> {
    private int status;
    private int errorCode;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return status == 1;
    }
}
