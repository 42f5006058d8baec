package com.zaltatro.android.netmusic.bills.singer.detail.data;

/** The answer to pinning a song to the top of a singer's list, or unpinning it (read by Gson): status 1 on success. */
public class StickSaveResult {
    private int status;
    private int error_code;

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return error_code;
    }
}
