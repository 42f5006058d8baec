package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.AccountInfo;

/** A partner platform's grant as a sign-in got it (Weibo): usable once it has both an open id and a token. */
public class AccessTokenHolder extends AccountInfo {

    public AccessTokenHolder(String openId, String accessToken) {
        super(openId, accessToken, 0L);
    }

    /** The time the token expires at (ms), as the grant gave it; 0 when unknown. */
    private long expiresTime;

    /** An empty grant, filled through setToken and setExpiresTime. */
    public AccessTokenHolder() {
        this(null, null);
    }

    public void setToken(String token) {
        setAccessToken(token);
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(getOpenId()) && !TextUtils.isEmpty(getAccessToken());
    }
}
