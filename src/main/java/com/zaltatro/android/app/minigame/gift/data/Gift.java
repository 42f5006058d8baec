package com.zaltatro.android.app.minigame.gift.data;

/**
 * A gift the player can send in a mini game (read by Gson): its id, name, icon and price in coins.
 */
public class Gift {
    private int gift_id;
    private String name;
    private String icon_url;
    private int coins;

    public int getGift_id() {
        return gift_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getCoins() {
        return coins;
    }
}
