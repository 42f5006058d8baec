package com.zaltatro.android.app.remixflutter.data;

/**
 * The server's answer to a report: status 1 is success, otherwise error holds the reason.
 */
public class ReportEntity {
    private int status;
    private int errcode;
    private String error;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getError() {
        return error;
    }
}
