package com.zaltatro.common.useraccount.app.bind;

import com.zaltatro.common.opensdk.tencent.auth.ThirdLoginSdk;
import com.zaltatro.common.useraccount.app.auth.WxAuthHelper;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;

/**
 * The partner sign-in under way, kept for the steps that follow it (binding, the web pages that ask
 * how the user signed in): the platform (login type 1 QQ, 3 Weibo, 36 WeChat), how the token was
 * got (auth type), and the profile the platform shared.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private int loginType;
    private int authType;
    private ThirdPartyUserInfo thirdPartyUserInfo;
    private WxAuthHelper wxAuthHelper;
    private ThirdLoginSdk thirdLoginSdk;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /** The platform of the partner sign-in under way. */
    public int getPartnerType() {
        return loginType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getAuthType() {
        return authType;
    }

    public void setThirdPartyUserInfo(ThirdPartyUserInfo thirdPartyUserInfo) {
        this.thirdPartyUserInfo = thirdPartyUserInfo;
    }

    public ThirdPartyUserInfo getThirdPartyUserInfo() {
        return thirdPartyUserInfo;
    }

    /** The WeChat authorization under way (WeChat sign-in), kept for the steps after it. */
    public void setWxAuthHelper(WxAuthHelper wxAuthHelper) {
        this.wxAuthHelper = wxAuthHelper;
    }

    /** What the partner's authorization got so far (the WeChat token, before the profile); never null. */
    public AuthInfo getAuthInfo() {
        return new AuthInfo(wxAuthHelper == null ? null : wxAuthHelper.getThirdPartyUserInfo());
    }

    /** The user's openid and token that a partner's authorization got; null before one came. */
    public static class AuthInfo {
        private final ThirdPartyUserInfo thirdPartyUserInfo;

        AuthInfo(ThirdPartyUserInfo thirdPartyUserInfo) {
            this.thirdPartyUserInfo = thirdPartyUserInfo;
        }

        public ThirdPartyUserInfo getThirdPartyUserInfo() {
            return thirdPartyUserInfo;
        }
    }

    /** The QQ session of the QQ sign-in (QQ login), kept so later pages can ask QQ for the profile. */
    public void setThirdLoginSdk(ThirdLoginSdk thirdLoginSdk) {
        this.thirdLoginSdk = thirdLoginSdk;
    }

    public ThirdLoginSdk getThirdLoginSdk() {
        return thirdLoginSdk;
    }
}
