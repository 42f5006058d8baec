package com.zaltatro.android.audiobook;

import android.content.Context;

import com.zaltatro.common.useraccount.AccountLogin;
import com.zaltatro.common.useraccount.LoginHelper;

/**
 * Runs an action of the long-audio pages that needs a signed-in user: the listener hears of the
 * sign-in, or of its failure when the page lets the check go (release).
 */
public class LoginCheckHelper {

    private final LoginHelper loginHelper = new LoginHelper();

    public void checkLogin(Context context, final AccountLogin.LoginListener listener) {
        loginHelper.checkLogin(context, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                listener.onLoginSuccess();
            }

            @Override
            public void onCancelled() {
                listener.onLoginFailed();
            }
        });
    }

    public void release() {
        loginHelper.release();
    }
}
