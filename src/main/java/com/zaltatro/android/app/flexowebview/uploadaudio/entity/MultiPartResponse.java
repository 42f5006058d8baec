package com.zaltatro.android.app.flexowebview.uploadaudio.entity;

/**
 * The upload server's answer to one chunk: status 1 is success; offset and size tell where the
 * next chunk starts and how much is still wanted, both 0 once the server holds the whole file.
 */
public class MultiPartResponse {
    private int status;
    private String error;
    private long offset;
    private long size;

    public boolean isSuccess() {
        return status == 1;
    }

    public String getError() {
        return error;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "MultiPartResponse{status=" + status + ", error=" + error + ", offset=" + offset + ", size=" + size + "}";
    }
}
