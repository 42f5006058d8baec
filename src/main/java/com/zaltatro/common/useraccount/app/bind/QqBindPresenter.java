/*
 * Runs QQ binding in step with an activity's lifecycle. Resuming starts the QQ auth helper, a
 * completed auth requests the QQ login, and the returned profile goes to
 * AccountBindHelper.bindAccount with partner id "1". While paused, the auth and profile callbacks
 * start nothing and only hide loading. Every pause queries QQ's bind status, and onDestroy
 * releases both helpers.
 */
package com.zaltatro.common.useraccount.app.bind;

import android.content.Intent;

import com.zaltatro.common.auth.error.AuthError;
import com.zaltatro.common.useraccount.app.auth.QQAuthHelper;
import com.zaltatro.common.useraccount.app.auth.QQAuthListener;
import com.zaltatro.common.useraccount.entity.QQUserInfo;

/**
 * qq帐号绑定流程辅助类。
 */
public class QqBindPresenter implements QQAuthListener {

    protected int bindType = 1;

    protected ThirdPartyAuthCallback view;
    protected QQAuthHelper thirdPartyLogin;
    protected AccountBindHelper bindHelper;

    protected QQUserInfo userInfo;
    protected boolean resumed = false;

    public QqBindPresenter(BindView bindView, ThirdPartyAuthCallback callback) {
        this.view = callback;
        this.bindHelper = new AccountBindHelper(bindView);
        this.thirdPartyLogin = new QQAuthHelper(this, callback.getAttachActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        resumed = true;
        thirdPartyLogin.start();
    }

    /**
     * Every pause queries QQ's bind status through the helper, whether or not a bind ran.
     */
    public void onPause() {
        resumed = false;
        bindHelper.bindWithType(bindType);
    }

    public void onDestroy() {
        thirdPartyLogin.release();
        bindHelper.release();
        view.hideLoading();
    }

    @Override
    public void showLoginWait() {
        view.showLoading();
    }

    @Override
    public void onQQAuthCancel() {
        view.hideLoading();
    }

    @Override
    public void onQQAuthError(String errMsg) {

        view.hideLoading();
    }

    @Override
    public void onQQAuthComplete(QQUserInfo info) {
        userInfo = info;
        // The login request is skipped while paused, but the auth info is still stored for later
        // callbacks.
        if (resumed) {
            thirdPartyLogin.requestLogin();
        }
        view.hideLoading();
    }

    @Override
    public void onQQUserInfoComplete(QQUserInfo info) {
        userInfo = info;
        if (resumed) {
            bindHelper.bindAccount(userInfo.getOpenId(), String.valueOf(bindType), userInfo.getAccessToken(), userInfo.getNickname(), false);
        }
        view.hideLoading();
    }

    @Override
    public void onQQUserInfoError(AuthError error) {
        if (resumed) {
            // Binds with an empty nickname, reusing the openId and token stored by the earlier
            // onQQAuthComplete.
            bindHelper.bindAccount(userInfo.getOpenId(), String.valueOf(bindType), userInfo.getAccessToken(), "", false);
        }
        view.hideLoading();
    }
}
