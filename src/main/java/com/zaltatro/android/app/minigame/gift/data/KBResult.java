package com.zaltatro.android.app.minigame.gift.data;

/**
 * The answer to asking for the player's gift account (read by Gson): errcode 0 with the account.
 */
public class KBResult {
    private int status;
    private int errcode;
    private String errmsg;
    private KBDetail data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public KBDetail getData() {
        return data;
    }
}
