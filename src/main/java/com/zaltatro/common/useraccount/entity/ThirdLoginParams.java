package com.zaltatro.common.useraccount.entity;

/**
 * What a sign-in through a partner platform (QQ 1, Weibo 3, WeChat 36) hands to
 * UserLoginManager.loginWithParams: the platform's open id and token, when its authorisation began
 * and expires, and the phone and code when the account is bound to a phone on the way.
 */
public class ThirdLoginParams {
    public boolean autoLogin;
    public String openId;
    public int platform;
    public String token;
    public long startTime;
    public long expireTime;
    public String mobile;
    public String verifyCode;
    /** The user to check the sign-in against, when the server asked to verify one. */
    public String verifyUserId;
}
