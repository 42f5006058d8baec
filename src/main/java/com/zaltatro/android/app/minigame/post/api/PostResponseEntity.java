package com.zaltatro.android.app.minigame.post.api;

/**
 * The answer to publishing a moment (read by Gson): errcode 0 on success, with the new moment's
 * id.
 */
public class PostResponseEntity {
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

    public static class DataBean {
        private long dy_id;

        public long getDy_id() {
            return dy_id;
        }
    }
}
