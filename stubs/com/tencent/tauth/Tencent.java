/* Stand-in for the QQ Connect SDK (com.tencent.tauth), which no package registry serves: QQ is never
 * installed here, so a QQ sign-in always fails. Members are the ones the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    /** Sign-in needs the QQ client: the listener always hears that it failed. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
        return -1;
    }

    public void logout(Context context) {
    }

    public boolean isSessionValid() {
        return false;
    }

    /** The session of this app's QQ sign-in: none is ever opened here. */
    public com.tencent.connect.auth.QQToken getQQToken() {
        return new com.tencent.connect.auth.QQToken(appId);
    }

    /** No QQ screen was ever opened, so no result is QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
    /** Sharing needs the QQ client too: the listener always hears that it failed. */
    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }

    public void shareToQzone(Activity activity, android.os.Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }
}
