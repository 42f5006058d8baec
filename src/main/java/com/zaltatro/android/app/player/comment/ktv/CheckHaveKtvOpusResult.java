package com.zaltatro.android.app.player.comment.ktv;

/** The answer to whether the user has sung the song (Gson reads it by these names): data true when there are opuses. */
public class CheckHaveKtvOpusResult {
    private int status;
    private boolean data;

    public int getStatus() {
        return status;
    }

    public boolean isData() {
        return status == 1 && data;
    }
}
