package com.zaltatro.android.app.minigame.gift.data;

/**
 * The answer to sending a gift (read by Gson): errcode 0 on success, else the reason in errmsg.
 */
public class SendGiftResult {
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
