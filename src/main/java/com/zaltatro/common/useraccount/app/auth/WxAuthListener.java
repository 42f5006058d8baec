package com.zaltatro.common.useraccount.app.auth;

import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.wxapi.WeChatAuth;

/** The steps of a WeChat sign-in, told by WxAuthHelper: start, the token (or its failure), then the profile. */
public interface WxAuthListener {
    void onWxAuthStart();

    void onWxAuthError(WeChatAuth.WxAccessToken wxAccessToken);

    void onWxAuthComplete(ThirdPartyUserInfo userInfo);

    void onWxAuthCancel();

    void onWxAuthFail(int err);

    void onWxLoginCancel();

    void onWxLoginEnd();

    void onWxUserInfoComplete(ThirdPartyUserInfo userInfo);

    void onWxUserInfoError();
}
