package com.zaltatro.android.app.minigame.gift.data;

/**
 * The player's gift account (read by Gson): the coins left and the icons of their wealth and charm
 * levels.
 */
public class KBDetail {
    private int coin;
    private String wealth_icon;
    private String glamour_icon;

    public int getCoin() {
        return coin;
    }

    public String getWealth_icon() {
        return wealth_icon;
    }

    public String getGlamour_icon() {
        return glamour_icon;
    }
}
