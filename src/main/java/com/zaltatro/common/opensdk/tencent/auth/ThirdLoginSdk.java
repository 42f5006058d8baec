package com.zaltatro.common.opensdk.tencent.auth;

import android.content.Context;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zaltatro.common.opensdk.tencent.AuthError;

/**
 * The QQ Connect session of the user's QQ sign-in (LoginManager keeps it): whether it holds a valid
 * session, and the user's QQ profile asked for through it.
 */
public class ThirdLoginSdk {
    private final Tencent tencent;

    public ThirdLoginSdk(Tencent tencent) {
        this.tencent = tencent;
    }

    /** QQ holds a valid session of the user, so the profile can be asked for. */
    public boolean isAvailable() {
        return tencent != null && tencent.isSessionValid();
    }

    /** Asks QQ for the signed-in user's profile (a JSON object with "nickname"); the callback hears the answer. */
    public void login(Context context, final ThirdLoginCallback callback) {
        if (!isAvailable()) {
            callback.onError(new AuthError(-1, "QQ is not signed in", null));
            return;
        }
        new UserInfo(context, tencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                callback.onComplete(response);
            }

            @Override
            public void onError(UiError error) {
                callback.onError(AuthError.from(error));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
