package com.zaltatro.android.app.minigame.api;

/**
 * The answer to reporting a mascot task as done (read by Gson): errcode 0 on success, 70202 when
 * the task was already done today.
 */
public class DogTaskInfoEntity {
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
