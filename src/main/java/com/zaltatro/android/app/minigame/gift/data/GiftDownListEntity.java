package com.zaltatro.android.app.minigame.gift.data;

import java.util.List;

/**
 * The gifts' animation packages (read by Gson): the version of the whole set and its packages.
 */
public class GiftDownListEntity {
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
        private int gift_version;
        private List<GiftDownLoadBean> list;

        public int getGift_version() {
            return gift_version;
        }

        public List<GiftDownLoadBean> getList() {
            return list;
        }
    }
}
