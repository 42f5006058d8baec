package com.zaltatro.common.useraccount.entity;

/** A QQ account of a partner sign-in, with how many seconds its access token holds. */
public class QQUserInfo extends ThirdPartyUserInfo {
    private final long expiresIn;

    public QQUserInfo(String openId, String accessToken, long expiresIn) {
        super(openId, accessToken);
        this.expiresIn = expiresIn;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
