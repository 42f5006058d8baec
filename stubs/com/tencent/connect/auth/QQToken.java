/* Stand-in for the QQ Connect SDK (com.tencent.connect), which no package registry serves: QQ is never
 * installed here, so no QQ session is ever opened. Members are the ones the app calls. */
package com.tencent.connect.auth;

/** The app's QQ Connect id and the session (openid, token) that a QQ sign-in opened; empty without one. */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null;
    }
}
