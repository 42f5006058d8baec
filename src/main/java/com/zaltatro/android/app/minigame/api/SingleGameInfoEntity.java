package com.zaltatro.android.app.minigame.api;

/**
 * One game's details (read by Gson); errcode 0 when the game was found.
 */
public class SingleGameInfoEntity {
    private int status;
    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    /** The game, with the same fields as an entry of the game list. */
    public static class DataBean extends GameListEntity.DataBean {
    }
}
