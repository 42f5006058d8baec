/* Stand-in for the QQ Connect SDK (com.tencent.connect), which no package registry serves: QQ is never
 * installed here, so the profile of a QQ user can't be had. Members are the ones the app calls. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Asks QQ for the profile of the user of a QQ session. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** The profile needs the QQ client and a session: without them the listener hears that it failed. */
    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, token == null || !token.isSessionValid()
                    ? "QQ is not signed in" : "QQ is not installed", null));
        }
    }
}
