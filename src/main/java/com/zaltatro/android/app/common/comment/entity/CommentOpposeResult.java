package com.zaltatro.android.app.common.comment.entity;

/** The answer to opposing a comment or taking the oppose back (Gson reads it by these names): status 1, isoppose 1 when it now stands. */
public class CommentOpposeResult {
    private int status;
    private int err_code;
    private int isoppose;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getIsoppose() {
        return isoppose;
    }
}
