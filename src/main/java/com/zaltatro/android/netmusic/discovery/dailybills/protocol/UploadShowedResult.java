package com.zaltatro.android.netmusic.discovery.dailybills.protocol;

/** The server's answer to a shown-songs report: status 1 when it was taken. */
public class UploadShowedResult {
    private final int status;
    private final int errorCode;

    public UploadShowedResult(int status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
