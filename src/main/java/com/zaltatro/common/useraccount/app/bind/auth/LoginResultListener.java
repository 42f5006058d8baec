package com.zaltatro.common.useraccount.app.bind.auth;

import android.support.v4.app.FragmentActivity;

import com.zaltatro.common.useraccount.entity.QQUserInfo;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;

/**
 * The page that a partner sign-in (QqLoginHelper, WechatLoginHelper) runs for: the activity it
 * opens from, the partner token first (auth type 1 QQ, 36 WeChat), then the partner's profile.
 */
public interface LoginResultListener {
    FragmentActivity getFragmentActivity();

    void setAuthInfo(int authType, String openId, String openToken);

    void onQqAuthComplete(QQUserInfo userInfo);

    void onWechatAuthComplete(ThirdPartyUserInfo info);
}
