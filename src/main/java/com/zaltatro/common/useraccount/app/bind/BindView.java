package com.zaltatro.common.useraccount.app.bind;

import android.app.Activity;

/** The page on which the user binds another platform's account (QQ, Weibo, WeChat) to the own one. */
public interface BindView {
    void showLoading();

    void hideLoading();

    /** The activity the bind dialogs open over. */
    Activity getAttachActivity();

    /** The platform's account is bound already: partnerId names the platform. */
    void onQueried(int partnerId, String nickname);

    /**
     * How a bind ended; forced tells a bind that took the account over from another user.
     * partnerId and nickname are those of the bound account (0 and null on failure).
     */
    void onBindResult(boolean success, boolean forced, int partnerId, String nickname);
}
