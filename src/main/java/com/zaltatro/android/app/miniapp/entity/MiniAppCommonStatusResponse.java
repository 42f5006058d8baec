package com.zaltatro.android.app.miniapp.entity;

/**
 * The answer to a user's status query for one mini app (read by Gson): status 1 on success, and
 * in data the app's id and whether the user collected it (collect 1).
 */
public class MiniAppCommonStatusResponse {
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
        private long app_id;
        private int collect;

        public long getApp_id() {
            return app_id;
        }

        public int getCollect() {
            return collect;
        }

        @Override
        public String toString() {
            return "DataBean{app_id=" + app_id + ", collect=" + collect + "}";
        }
    }
}
