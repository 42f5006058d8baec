package com.zaltatro.common.useraccount.entity;

/**
 * Whether the signed-in account has a binding (status 0: the query failed with errorCode).
 */
public class BindStatus {
    private int status;
    private int errorCode;
    private boolean bound;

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

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
