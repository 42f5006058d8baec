package com.zaltatro.common.useraccount.entity;

/** A Weibo account of a partner sign-in, with the token of its sign-in and the user's signature line. */
public class WeiboUserInfo extends ThirdPartyUserInfo {
    private final String loginToken;
    private String signature;

    public WeiboUserInfo(String openId, String accessToken, String loginToken) {
        super(openId, accessToken);
        this.loginToken = loginToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
