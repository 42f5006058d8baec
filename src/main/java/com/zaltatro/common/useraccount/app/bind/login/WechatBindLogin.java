package com.zaltatro.common.useraccount.app.bind.login;

/**
 * Binds a WeChat account to a password sign-in. Stand-in: the WeChat sign-in SDK is not part of this
 * build, so every bind fails at once and the listener hears the failure and the end.
 */
public class WechatBindLogin {

    private LoginResultListener listener;

    public WechatBindLogin(LoginResultListener listener) {
        this.listener = listener;
    }

    /** Starts the bind; without the SDK it fails at once. */
    public void start() {
        LoginResultListener l = listener;
        if (l != null) {
            l.onAuthFailure(null);
            l.onFinish();
        }
    }

    public void onResume() {
    }

    public void release() {
        listener = null;
    }
}
