package com.zaltatro.common.useraccount.app.bind;

import com.zaltatro.common.useraccount.app.auth.WxAuthHelper;
import com.zaltatro.common.useraccount.app.auth.WxAuthListener;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.wxapi.WeChatAuth;

/**
 * A WeChat authorisation for a web page (OpenPlatformAuthHelper): the host shows the loading
 * state while it runs; once WeChat gave the token and the profile, the listener gets partner 36
 * with the openid, token, avatar and nickname; any failure or cancel reaches it as a failure.
 */
public class WechatAuthHelper implements WxAuthListener {
    /** The partner id of WeChat accounts. */
    public static final int PARTNER_WECHAT = 36;

    private final ThirdPartyAuthCallback host;
    private final com.zaltatro.common.userinfo.loading.AuthProgressListener listener;
    private final WxAuthHelper authHelper;
    private ThirdPartyUserInfo token;

    public WechatAuthHelper(ThirdPartyAuthCallback host, com.zaltatro.common.userinfo.loading.AuthProgressListener listener) {
        this.host = host;
        this.listener = listener;
        this.authHelper = new WxAuthHelper(this);
    }

    public void start() {
        authHelper.start();
    }

    /** Drops the answers that come after. */
    public void destroy() {
        authHelper.stop();
    }

    private void fail() {
        host.hideLoading();
        listener.onAuthFail();
    }

    @Override
    public void onWxAuthStart() {
        host.showLoading();
    }

    @Override
    public void onWxAuthError(WeChatAuth.WxAccessToken wxAccessToken) {
        fail();
    }

    @Override
    public void onWxAuthComplete(ThirdPartyUserInfo userInfo) {
        token = userInfo;
    }

    @Override
    public void onWxAuthCancel() {
        fail();
    }

    @Override
    public void onWxAuthFail(int err) {
        fail();
    }

    @Override
    public void onWxLoginCancel() {
        fail();
    }

    @Override
    public void onWxLoginEnd() {
        host.hideLoading();
    }

    @Override
    public void onWxUserInfoComplete(ThirdPartyUserInfo userInfo) {
        ThirdPartyUserInfo account = token != null ? token : userInfo;
        listener.onAuthSuccess(PARTNER_WECHAT, account.getOpenId(), account.getAccessToken(),
                userInfo.getImageUrl(), userInfo.getNickname(), "");
    }

    @Override
    public void onWxUserInfoError() {
        fail();
    }
}
