/*
 * Looks up the nickname of the current third-party login and passes it to the web page through the
 * WebViewBridge. When LoginManager reports partner type 1, it logs in through the ThirdLoginSdk
 * and reads the nickname from the object the SDK hands to its callback. For any other partner type
 * it uses cached ThirdPartyUserInfo or, failing that, asks WeChatAuth for user info with the
 * stored access token and open id. Messages to the page carry the partner type plus thirdNickName
 * when a nickname was found; notifyThirdLoginFallback sends the partner alone.
 */
package com.zaltatro.common.useraccount.app.h5;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.opensdk.tencent.AuthError;
import com.zaltatro.common.opensdk.tencent.auth.ThirdLoginCallback;
import com.zaltatro.common.opensdk.tencent.auth.ThirdLoginSdk;
import com.zaltatro.common.useraccount.app.bind.LoginManager;
import com.zaltatro.common.useraccount.entity.ThirdPartyUserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.wxapi.WeChatAuth;

import org.json.JSONObject;

/**
 * 向 H5 回传第三方登录的昵称信息
 */

public class ThirdLoginStatusHelper {

    private WebViewBridge webView;

    public ThirdLoginStatusHelper(WebViewBridge webView) {
        this.webView = webView;
    }

    public void checkThirdLoginStatus() {
        if (LoginManager.getInstance().getPartnerType() == 1) {
            ThirdLoginSdk sdk = LoginManager.getInstance().getThirdLoginSdk();
            // With no usable SDK the method returns without sending anything to the page, unlike
            // the error path below.
            if (sdk == null || !sdk.isAvailable()) {
                return;
            }
            ThirdLoginCallback callback = new ThirdLoginCallback() {
                @Override
                public void onComplete(Object object) {
                    if (DebugLog.enabled) {
                        DebugLog.log("dev-log", "onComplete" + object);
                    }
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        String nickname = "";
                        if (jsonObject.has("nickname")) {
                            nickname = jsonObject.getString("nickname");
                        }

                        JSONObject infoObj = new JSONObject();
                        infoObj.put("partner", LoginManager.getInstance().getPartnerType());
                        infoObj.put("thirdNickName", nickname);
                        webView.loadUrl("javascript:KgWebMobileCall.getThirdLoginMsgStatus(" + infoObj.toString() + ")");
                    } catch (Exception e) {
                        if (DebugLog.enabled) {
                            DebugLog.log("dev-log", "腾讯接口获取用户信息异常" + e.getMessage());
                        }
                    }

                }

                // Cancelling sends nothing to the page.
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(AuthError uiError) {
                    // An SDK error falls back to sending the partner type with no nickname.
                    notifyThirdLoginFallback();
                }
            };
            sdk.login(KGCommonApplication.getContext(), callback);
        } else {
            // Cached info from LoginManager is tried first; the auth info is consulted only when
            // it is null.
            ThirdPartyUserInfo info = LoginManager.getInstance().getThirdPartyUserInfo();
            if (info == null) {
                WeChatAuth weChatAuth = new WeChatAuth(KGCommonApplication.getContext());
                ThirdPartyUserInfo thirdPartyUserInfo = LoginManager.getInstance().getAuthInfo().getThirdPartyUserInfo();
                // Both the access token and the open id must be non-empty before the request;
                // otherwise the fallback message is sent.
                if (thirdPartyUserInfo != null && !TextUtils.isEmpty(thirdPartyUserInfo.getAccessToken())
                        && !TextUtils.isEmpty(thirdPartyUserInfo.getOpenId())) {
                    WeChatAuth.WxUserInfo wxUserInfo = weChatAuth.requestUserInfo(thirdPartyUserInfo.getAccessToken(), thirdPartyUserInfo.getOpenId());

                    if (DebugLog.enabled) {
                        DebugLog.log("dev-log", thirdPartyUserInfo.getOpenId());
                    }

                    // When hasError is set, neither a nickname nor the fallback message is sent.
                    if (!wxUserInfo.hasError) {
                        try {
                            JSONObject infoObj = new JSONObject();
                            infoObj.put("partner", LoginManager.getInstance().getPartnerType());
                            infoObj.put("thirdNickName", wxUserInfo.nickname);
                            webView.loadUrl("javascript:KgWebMobileCall.getThirdLoginMsgStatus(" + infoObj.toString() + ")");
                        } catch (Exception e) {
                            if (DebugLog.enabled) {
                                DebugLog.log("dev-log", "微信接口获取用户信息异常" + e.getMessage());
                            }
                        }
                    }
                } else {
                    notifyThirdLoginFallback();
                }
            } else {
                // A cached entry with an empty nickname counts as missing and sends the fallback.
                if (!TextUtils.isEmpty(info.getNickname())) {
                    try {
                        JSONObject infoObj = new JSONObject();
                        infoObj.put("partner", LoginManager.getInstance().getPartnerType());
                        infoObj.put("thirdNickName", info.getNickname());
                        webView.loadUrl("javascript:KgWebMobileCall.getThirdLoginMsgStatus(" + infoObj.toString() + ")");
                    } catch (Exception e) {
                        if (DebugLog.enabled) {
                            DebugLog.log("dev-log", "微信接口获取用户信息异常" + e.getMessage());
                        }
                    }
                } else {
                    notifyThirdLoginFallback();
                }
            }
        }
    }

    /**
     * Sends {"partner":<type>} with no thirdNickName key through the same page function as a
     * successful lookup; any exception is only logged.
     */
    private void notifyThirdLoginFallback() {
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("partner", LoginManager.getInstance().getPartnerType());
            webView.loadUrl("javascript:KgWebMobileCall.getThirdLoginMsgStatus(" + infoObj.toString() + ")");
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("dev-log", "第三方接口获取用户信息异常" + e.getMessage());
            }
        }
    }
}
