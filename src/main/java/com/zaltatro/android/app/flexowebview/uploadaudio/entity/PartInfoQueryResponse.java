package com.zaltatro.android.app.flexowebview.uploadaudio.entity;

/** The upload server's answer to "how much of this file do you hold": status 1 is success. */
public class PartInfoQueryResponse {
    private int status;
    private String error;
    /** Where the next chunk starts. */
    private long offset;

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "PartInfoQueryResponse{status=" + status + ", error=" + error + ", offset=" + offset + "}";
    }
}
