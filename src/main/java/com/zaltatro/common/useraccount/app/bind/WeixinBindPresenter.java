/*
 * Runs WeChat binding with partner id 36 in step with an activity's lifecycle. Resuming starts the
 * WeChat auth helper, and a WeChat profile received while resumed goes to
 * AccountBindHelper.bindAccount. loggedIn records that an auth has started, so finishIfLoggedIn
 * can close the loading later. Every pause queries WeChat's bind status, and onDestroy releases
 * only the bind helper.
 */
package com.zaltatro.common.useraccount.app.bind;

import com.zaltatro.common.useraccount.app.auth.WxAuthHelper;
import com.zaltatro.common.useraccount.app.auth.WxAuthListener;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.wxapi.WeChatAuth.WxAccessToken;

/**
 * 微信帐号绑定流程辅助类。
 */

public class WeixinBindPresenter implements WxAuthListener {
    protected int bindType = 36;
    protected boolean resumed = false;
    /**
     * Set by onWxAuthStart and cleared only by onWxLoginCancel.
     */
    protected boolean loggedIn;

    protected ThirdPartyAuthCallback view;
    protected WxAuthHelper loginHelper;
    protected AccountBindHelper bindHelper;

    protected ThirdPartyUserInfo userInfo;

    public WeixinBindPresenter(ThirdPartyAuthCallback callback, BindView bindView) {
        this.view = callback;
        this.bindHelper = new AccountBindHelper(bindView);
        this.loginHelper = new WxAuthHelper(this);
    }

    public void onResume() {
        resumed = true;
        loginHelper.start();
    }

    public void onPause() {
        resumed = false;
        bindHelper.bindWithType(bindType);
    }



    /**
     * Hides loading only after an auth has started and before onWxLoginCancel clears the flag.
     */
    public void finishIfLoggedIn() {
        if (loggedIn) { //已经在登录过程中时主动关闭loading
            view.hideLoading();
        }
    }

    public void onDestroy() {
        if (bindHelper != null) {
            bindHelper.release();
        }
    }

    @Override
    public void onWxAuthStart() {
        loggedIn = true;
        view.showLoading();
    }

    @Override
    public void onWxAuthFail(int error) {
        view.hideLoading();
    }

    @Override
    public void onWxAuthCancel() {
        view.hideLoading();
    }

    @Override
    public void onWxLoginEnd() {

    }

    @Override
    public void onWxLoginCancel() {
        loggedIn = false;
    }

    @Override
    public void onWxAuthError(WxAccessToken token) {
        view.hideLoading();
    }

    @Override
    public void onWxAuthComplete(ThirdPartyUserInfo info) {
        // The info itself is not kept here; the helper asks WeChat for the profile by itself
        // (onWxUserInfoComplete follows).
    }

    @Override
    public void onWxUserInfoComplete(ThirdPartyUserInfo info) {
        userInfo = info;
        // The profile is stored even while paused, so a later onWxUserInfoError can reuse it.
        if (resumed && null != userInfo) {
            bindHelper.bindAccount(userInfo.getOpenId(), String.valueOf(bindType), userInfo.getAccessToken(), userInfo.getNickname(), false);
        }
    }

    @Override
    public void onWxUserInfoError() {
        // Falls back to the last stored profile; if none has been stored yet, nothing is bound.
        if (resumed && null != userInfo) {
            bindHelper.bindAccount(userInfo.getOpenId(), String.valueOf(bindType), userInfo.getAccessToken(), userInfo.getNickname(), false);
        }
    }
}
