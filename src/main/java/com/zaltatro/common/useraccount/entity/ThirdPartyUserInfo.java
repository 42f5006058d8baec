package com.zaltatro.common.useraccount.entity;

/**
 * The account of a partner platform (WeChat, QQ, Weibo) that a partner sign-in got: its open id and
 * access token, and the profile the platform shares (nickname, picture, gender -1 unknown / 0 female
 * / 1 male, phone).
 */
public class ThirdPartyUserInfo {
    private final String openId;
    private final String accessToken;
    private String nickname;
    private String imageUrl;
    private int gender = -1;
    private String phone;

    public ThirdPartyUserInfo(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    /** The profile that the platform shared after the sign-in. */
    public void setProfile(String nickname, String imageUrl, int gender, String phone) {
        this.nickname = nickname;
        this.imageUrl = imageUrl;
        this.gender = gender;
        this.phone = phone;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }
}
