package com.zaltatro.common.useraccount.entity;

/** An account of a partner platform that a password sign-in links: its open id, partner id and token. */
public class OpenPlatformAccount {
    private final String openId;
    private final int partnerId;
    private final String accessToken;

    public OpenPlatformAccount(String openId, int partnerId, String accessToken) {
        this.openId = openId;
        this.partnerId = partnerId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
