package com.zaltatro.android.recentweek.model;

/**
 * Common result of the recent-week requests: status 1 on success, 0 with an error code otherwise.
 */
public class BaseResult2 {
    private int status;
    private int errorCode;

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
}
