package com.zaltatro.android.app.fanxing.entity;

/**
 * A banner of the short-video feed: the image it shows and where a tap leads (its jump info: a
 * url and how to open it, 0 for the in-app web page).
 */
public class BannerEntity {

    private String imageUrl;

    private JumpInfo jumpInfo;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Null for a banner that leads nowhere. */
    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    public void setJumpInfo(JumpInfo jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    /** Where a tap on a banner leads. */
    public static class JumpInfo {

        private String url;

        /** 0 opens the url in the in-app web page; any other type opens it as a link. */
        private int type;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
