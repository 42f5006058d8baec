package com.zaltatro.common.useraccount.app.auth;

import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.zaltatro.common.useraccount.entity.WeiboUserInfo;

/** The steps of a Weibo sign-in, told by WeiboAuthHelper: the token first, then the profile. */
public interface WeiboAuthListener {
    void onWeiboAuthStart();

    void onWeiboAuthError(WbConnectErrorMessage errorMessage);

    void onWeiboAuthCancel();

    void onWeiboAuthComplete(WeiboUserInfo userInfo);

    void onWeiboUserInfoComplete(WeiboUserInfo userInfo);
}
