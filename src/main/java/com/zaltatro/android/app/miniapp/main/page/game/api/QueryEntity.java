package com.zaltatro.android.app.miniapp.main.page.game.api;

/** The state of a match being made (read by Gson): status 2 once an opponent was found. */
public class QueryEntity {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
