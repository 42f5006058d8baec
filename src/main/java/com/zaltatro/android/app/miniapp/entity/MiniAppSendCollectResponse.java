package com.zaltatro.android.app.miniapp.entity;

/**
 * The answer to collecting or uncollecting a mini app (read by Gson): status 1 on success.
 */
public class MiniAppSendCollectResponse {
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
}
