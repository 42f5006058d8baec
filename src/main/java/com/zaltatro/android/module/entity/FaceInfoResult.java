package com.zaltatro.android.module.entity;

/**
 * The answer of the face-verification start request (FaceInfoFetcher): status 1 with the
 * verification session (biz number and token, request id, server time used), or status 0 with the
 * server's error code.
 */
public class FaceInfoResult {
    public int status;
    public int errorCode;
    public int timeUsed;
    public String bizNo;
    public String bizToken;
    public String requestId;

    @Override
    public String toString() {
        return "FaceInfoResult{status=" + status + ", errorCode=" + errorCode + ", timeUsed=" + timeUsed
                + ", bizNo=" + bizNo + ", requestId=" + requestId + "}";
    }
}
