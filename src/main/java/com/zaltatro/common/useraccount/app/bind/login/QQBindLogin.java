package com.zaltatro.common.useraccount.app.bind.login;

import android.content.Intent;

import com.zaltatro.common.useraccount.entity.ActivityResultListener;

/**
 * Binds a QQ account to a password sign-in. Stand-in: the QQ sign-in SDK is not part of this
 * build, so every bind fails at once and the listener hears the failure and the end.
 */
public class QQBindLogin implements ActivityResultListener {

    private LoginResultListener listener;

    public QQBindLogin(LoginResultListener listener) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        listener = null;
    }
}
