package com.zaltatro.android.app.miniapp.entity;

/**
 * The answer to the report that a mini app or game was opened (read by Gson): status 1 when the
 * server took the report, else its error code and message.
 */
public class OpenReportResponse {
    private int status;
    private int errcode;
    private String errmsg;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    @Override
    public String toString() {
        return "OpenReportResponse{status=" + status + ", errcode=" + errcode + ", errmsg=" + errmsg + "}";
    }
}
