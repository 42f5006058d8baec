package com.zaltatro.common.useraccount.app;

import android.app.Activity;

import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.useraccount.entity.WeiboUserInfo;

/**
 * What the partner sign-in presenters (WeChat, QQ, Weibo) tell the page that shows the partner
 * buttons: a waiting message and its end, the platform's token to sign in with (platform 1 QQ,
 * 3 Weibo, 36 WeChat), and the profile the platform shared.
 */
public interface LoginView {
    Activity getAttachActivity();

    void showMessage(int resId);

    void hideLoading();

    /** The profile that the platform shares replaces the stored one even when one is stored. */
    boolean isForceRefresh();

    void refreshLoginState();

    void onLoginResult(int platform, String accessToken, String openId);

    void onAvatarUrl(String url);

    void onWxUserInfo(ThirdPartyUserInfo userInfo);

    void onQQUserInfo(QQUserInfo userInfo);

    void onWeiboUserInfo(WeiboUserInfo userInfo);
}
