/*
 * Mutable holder for a user's profile: identity, images, location, signature, level, VIP and
 * verification state, and social and listening counts, all as public fields with no logic.
 */
package com.zaltatro.android.userCenter.newest.entity;

/**
 * 用户基本信息
 */
public class UserInfoDetail {

    public int userId;

    public String nickname;

    public String backgroundUrl;

    public String avatarUrl;

    public int gender;

    public String province;

    public String city;

    public String signature;

    public int level;

    public String birthday;

    public int vipType;

    public int isVerified;

    public int followCount;

    public int fansCount;

    public int songCount;

    public int giftCount;

    public int listenCount;

}
