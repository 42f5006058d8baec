package com.zaltatro.android.app.fanxing.entity;

/**
 * The user's fan-club ("豆粉") membership of a star that runs out soonest (read by Gson): the
 * star, the star's room, and endTime, when the membership ends (seconds).
 */
public class BeanFanExpireInHomePageEntity {
    public long fromKugouId;
    public long toKugouId;
    public int roomId;
    public String starNickName;
    public String starUserLogo;
    public long endTime;
}
