package com.zaltatro.android.app.minigame.gift.data;

import java.util.List;

/**
 * The gifts on sale in mini games (read by Gson).
 */
public class GiftListEntity {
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
        private List<Gift> data;

        public List<Gift> getData() {
            return data;
        }
    }
}
