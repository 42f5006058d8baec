package com.zaltatro.android.app.minigame.api;

/**
 * The player's K dou (read by Gson): kNum is the dou held.
 */
public class KDouEntity {
    private int status;
    private int error_code;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int kNum;

        public int getKNum() {
            return kNum;
        }
    }
}
