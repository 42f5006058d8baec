package com.zaltatro.framework.lyric.record;

/**
 * Why a lyric search or load failed, as its load record reports it: the error type (a stage such
 * as "E2"), the reason within that stage, and a numeric code. A new one holds no failure.
 */
public class LyricFailureInfo {
    private String errorType;
    private String errorReason;
    private int errorCode;

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
