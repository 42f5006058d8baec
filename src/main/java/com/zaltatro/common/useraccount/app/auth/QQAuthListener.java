package com.zaltatro.common.useraccount.app.auth;

import com.zaltatro.common.auth.error.AuthError;
import com.zaltatro.common.useraccount.entity.QQUserInfo;

/** The steps of a QQ sign-in, told by QQAuthHelper: the token first, then the profile. */
public interface QQAuthListener {
    void showLoginWait();

    void onQQAuthCancel();

    void onQQAuthError(String errMsg);

    void onQQAuthComplete(QQUserInfo userInfo);

    void onQQUserInfoComplete(QQUserInfo userInfo);

    void onQQUserInfoError(AuthError error);
}
