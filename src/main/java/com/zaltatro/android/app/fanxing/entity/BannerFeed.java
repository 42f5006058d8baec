package com.zaltatro.android.app.fanxing.entity;

import java.util.List;

/** The live banners that the server sent, with its timestamp (the moment they are checked against). */
public class BannerFeed {
    private long timestamp;
    private List<BannerItem> list;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setList(List<BannerItem> list) {
        this.list = list;
    }
}
