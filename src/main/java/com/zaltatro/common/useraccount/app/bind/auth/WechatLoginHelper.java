package com.zaltatro.common.useraccount.app.bind.auth;

import com.zaltatro.common.useraccount.app.auth.WxAuthHelper;
import com.zaltatro.common.useraccount.app.auth.WxAuthListener;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.wxapi.WeChatAuth;

/**
 * A WeChat sign-in for a page (registration): the page gets the token as auth type 36 and then
 * the WeChat profile.
 */
public class WechatLoginHelper implements WxAuthListener {
    private final LoginResultListener listener;
    private WxAuthHelper authHelper;

    public WechatLoginHelper(LoginResultListener listener) {
        this.listener = listener;
    }

    public void login() {
        if (authHelper == null) {
            authHelper = new WxAuthHelper(this);
        }
        authHelper.start();
    }

    private void showFailure() {
        if (listener.getFragmentActivity() != null) {
            ToastUtils.showToast(listener.getFragmentActivity(), "微信登录失败");
        }
    }

    @Override
    public void onWxAuthStart() {
    }

    @Override
    public void onWxAuthError(WeChatAuth.WxAccessToken wxAccessToken) {
        showFailure();
    }

    @Override
    public void onWxAuthComplete(ThirdPartyUserInfo userInfo) {
        listener.setAuthInfo(36, userInfo.getOpenId(), userInfo.getAccessToken());
    }

    @Override
    public void onWxAuthCancel() {
    }

    @Override
    public void onWxAuthFail(int err) {
        showFailure();
    }

    @Override
    public void onWxLoginCancel() {
    }

    @Override
    public void onWxLoginEnd() {
    }

    @Override
    public void onWxUserInfoComplete(ThirdPartyUserInfo userInfo) {
        listener.onWechatAuthComplete(userInfo);
    }

    @Override
    public void onWxUserInfoError() {
        showFailure();
    }
}
