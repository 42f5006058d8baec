package com.zaltatro.common.useraccount;

/**
 * A sign-in asked for by an action that needs a user.
 */
public class AccountLogin {

    /** Hears whether the user signed in (then the action goes on) or not. */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed();
    }
}
