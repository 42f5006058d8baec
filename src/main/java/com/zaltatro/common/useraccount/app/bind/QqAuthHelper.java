package com.zaltatro.common.useraccount.app.bind;

import android.content.Intent;

import com.zaltatro.common.auth.error.AuthError;
import com.zaltatro.common.useraccount.app.auth.QQAuthHelper;
import com.zaltatro.common.useraccount.app.auth.QQAuthListener;
import com.zaltatro.common.useraccount.entity.QQUserInfo;

/**
 * A QQ authorisation for a web page (OpenPlatformAuthHelper): the host shows the loading state
 * while it runs, and the result goes to the listener as partner 1 with the openid and token, or
 * as a failure (a cancel counts as one).
 */
public class QqAuthHelper implements QQAuthListener {
    /** The partner id of QQ accounts. */
    public static final int PARTNER_QQ = 1;

    private final ThirdPartyAuthCallback host;
    private final com.zaltatro.common.userinfo.loading.AuthProgressListener listener;
    private final QQAuthHelper authHelper;

    public QqAuthHelper(ThirdPartyAuthCallback host, com.zaltatro.common.userinfo.loading.AuthProgressListener listener) {
        this.host = host;
        this.listener = listener;
        this.authHelper = new QQAuthHelper(this, host.getAttachActivity());
    }

    public void start() {
        authHelper.start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authHelper.onActivityResult(requestCode, resultCode, data);
    }

    /** Drops the answers that come after and signs out of the SDK. */
    public void destroy() {
        authHelper.release();
    }

    @Override
    public void showLoginWait() {
        host.showLoading();
    }

    @Override
    public void onQQAuthCancel() {
        host.hideLoading();
        listener.onAuthFail();
    }

    @Override
    public void onQQAuthError(String errMsg) {
        host.hideLoading();
        listener.onAuthFail();
    }

    @Override
    public void onQQAuthComplete(QQUserInfo userInfo) {
        listener.onAuthSuccess(PARTNER_QQ, userInfo.getOpenId(), userInfo.getAccessToken(), "", "", "");
    }

    @Override
    public void onQQUserInfoComplete(QQUserInfo userInfo) {
    }

    @Override
    public void onQQUserInfoError(AuthError error) {
    }
}
