package com.zaltatro.android.app.minigame.api;

/**
 * The answer to refreshing the player's info on the game server (read by Gson); errcode 0 on
 * success.
 */
public class PostUserInfoEntity {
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
