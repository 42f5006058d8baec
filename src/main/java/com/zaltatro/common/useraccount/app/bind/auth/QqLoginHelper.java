package com.zaltatro.common.useraccount.app.bind.auth;

import android.content.Intent;

import com.zaltatro.common.auth.error.AuthError;
import com.zaltatro.common.useraccount.app.auth.QQAuthHelper;
import com.zaltatro.common.useraccount.app.auth.QQAuthListener;
import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.utils.ToastUtils;

/**
 * A QQ sign-in for a page (registration): the page gets the token as auth type 1 and then the
 * QQ account the token belongs to.
 */
public class QqLoginHelper implements QQAuthListener {
    private final LoginResultListener listener;
    private QQAuthHelper authHelper;

    public QqLoginHelper(LoginResultListener listener) {
        this.listener = listener;
    }

    public void login() {
        if (authHelper == null) {
            authHelper = new QQAuthHelper(this, listener.getFragmentActivity());
        }
        authHelper.start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authHelper != null) {
            authHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showLoginWait() {
    }

    @Override
    public void onQQAuthCancel() {
    }

    @Override
    public void onQQAuthError(String errMsg) {
        if (listener.getFragmentActivity() != null) {
            ToastUtils.showToast(listener.getFragmentActivity(), errMsg);
        }
    }

    @Override
    public void onQQAuthComplete(QQUserInfo userInfo) {
        listener.setAuthInfo(1, userInfo.getOpenId(), userInfo.getAccessToken());
        listener.onQqAuthComplete(userInfo);
    }

    @Override
    public void onQQUserInfoComplete(QQUserInfo userInfo) {
    }

    @Override
    public void onQQUserInfoError(AuthError error) {
    }
}
