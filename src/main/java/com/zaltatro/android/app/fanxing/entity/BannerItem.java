package com.zaltatro.android.app.fanxing.entity;

/** One live banner: what it shows, when it runs (start to end time) and where a tap goes (its extra). */
public class BannerItem {
    private int id;
    private int type;
    private String title;
    private String imgUrl;
    private long startTime;
    private long endTime;
    private Extra extra;

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    /** Where a tap on the banner leads: the page's url and how to open it. */
    public static class Extra {
        private String url;
        private int jumpType;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }
    }
}
