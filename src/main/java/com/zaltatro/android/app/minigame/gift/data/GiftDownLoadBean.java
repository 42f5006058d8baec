package com.zaltatro.android.app.minigame.gift.data;

/**
 * A gift's animation package to download (read by Gson): the gift's id and name, the package's
 * address and its version.
 */
public class GiftDownLoadBean {
    private int gift_id;
    private String name;
    private String gift_url;
    private int gift_version;

    public int getGift_id() {
        return gift_id;
    }

    public String getName() {
        return name;
    }

    public String getGift_url() {
        return gift_url;
    }

    public int getGift_version() {
        return gift_version;
    }
}
