package com.zaltatro.common.useraccount;

/** A third-party sign-in's grant: the user's open id there, the access token and its lifetime in seconds. */
public class AccountInfo {
    private final String openId;
    private String accessToken;
    private final long expiresIn;

    public AccountInfo(String openId, String accessToken, long expiresIn) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    protected void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
