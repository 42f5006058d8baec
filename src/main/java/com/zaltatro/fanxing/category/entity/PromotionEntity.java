package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;

/**
 * One promotion banner of the live home list (read by Gson): its picture, its key for statistics,
 * where it leads (jumpType 1 a room whose id is appUrl, 2 the web page at appUrl, 3 the reward
 * square) and appUrl itself.
 */
public class PromotionEntity implements Serializable {
    public static final int JUMP_ROOM = 1;
    public static final int JUMP_H5 = 2;
    public static final int JUMP_REWARD_SQUARE = 3;

    public String icon;
    public String key;
    public String appUrl;
    public int jumpType;

    public boolean jumpToRoom() {
        return jumpType == JUMP_ROOM;
    }

    public boolean jumoToH5() {
        return jumpType == JUMP_H5;
    }

    public boolean jumpToRewardSquare() {
        return jumpType == JUMP_REWARD_SQUARE;
    }
}
