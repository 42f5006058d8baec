package com.zaltatro.android.app.minigame.api;

/**
 * The player's K coins (read by Gson): totalKb is the coins held.
 */
public class KCoinEntity {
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
        private int totalKb;

        public int getTotalKb() {
            return totalKb;
        }
    }
}
