package com.zaltatro.common.useraccount.entity;

/** The VIP server's answer to VipInfoLoader: its status ("1" when the music-pack VIP was handed over), error code and message. */
public class VipInfo {
    private String status;
    private String errorCode;
    private String error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
