package com.zaltatro.android.audiobook.entity;

/**
 * The server's answer to a report, read by Gson: status 1 is a good answer, error the server's
 * text otherwise.
 */
public class ReportEntity {
    private int status;
    private String error;

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
