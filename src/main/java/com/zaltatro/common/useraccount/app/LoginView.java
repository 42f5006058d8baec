package com.zaltatro.common.useraccount.app;

import android.app.Activity;

import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.useraccount.entity.WeiboUserInfo;

/**
 * What the partner sign-in presenters (WeChat, QQ, Weibo) tell the page that shows the partner
 * buttons: a waiting message and its end, the platform's token to sign in with (platform 1 QQ,
 * 3 Weibo, 36 WeChat), and the profile the platform shared.
 *
 * A page that hears the sign-in under the other names (progress shown and dismissed, the info to
 * complete the sign-in with, the head image and the open info) gets the presenters' calls handed
 * on to those.
 */
public interface LoginView {
    Activity getAttachActivity();

    default void showMessage(int resId) {
    }

    default void hideLoading() {
        dismissProgressDialog();
    }

    /** The profile that the platform shares replaces the stored one even when one is stored. */
    default boolean isForceRefresh() {
        return false;
    }

    default void refreshLoginState() {
    }

    default void onLoginResult(int platform, String accessToken, String openId) {
        completeInfo(platform, accessToken, openId);
    }

    default void onAvatarUrl(String url) {
        loadHeadImage(url);
    }

    default void onWxUserInfo(ThirdPartyUserInfo userInfo) {
        updateOpenInfo(userInfo);
    }

    default void onQQUserInfo(QQUserInfo userInfo) {
        updateOpenInfo(userInfo);
    }

    default void onWeiboUserInfo(WeiboUserInfo userInfo) {
        updateOpenInfo(userInfo);
    }

    /** The sign-in of loginType started: the page shows that it waits. */
    default void showProgressDialog(int loginType) {
    }

    default void dismissProgressDialog() {
    }

    /** The platform handed back its token and open id: the sign-in completes with them. */
    default void completeInfo(int type, String token, String openid) {
    }

    default boolean isFirstLogin() {
        return false;
    }

    /** The head image the platform shared. */
    default void loadHeadImage(String iconUrl) {
    }

    /** The profile (QQUserInfo or ThirdPartyUserInfo) the platform shared. */
    default void updateOpenInfo(Object openInfo) {
    }

    /** The sign-in was started from a web page. */
    default void dealFromFlexoWeb() {
    }
}
