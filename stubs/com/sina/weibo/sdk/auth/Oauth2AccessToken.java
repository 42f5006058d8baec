/* Stand-in for the Weibo Android SDK, which no package registry serves: the Weibo client is never
 * installed here, so shares do not go out and sign-in always fails. Members are the ones the app calls. */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/** A Weibo token and the time (ms since the epoch) it expires at. */
public class Oauth2AccessToken {
    private String token;
    private long expiresTime;
    private String uid;

    public Oauth2AccessToken(String token, String expiresTime) {
        this.token = token;
        try {
            this.expiresTime = Long.parseLong(expiresTime);
        } catch (NumberFormatException e) {
            this.expiresTime = 0;
        }
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }
}
