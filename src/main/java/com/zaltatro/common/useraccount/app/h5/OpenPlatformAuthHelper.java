/*
 * Runs an open-platform authorization for a web page and reports the outcome to that page through
 * the WebViewBridge. startAuthFlow reuses one QqAuthHelper, while startFallbackAuth creates a new
 * WechatAuthHelper on each call. Both helpers take this object as callback and progress listener,
 * so their results arrive in onAuthSuccess or onAuthFail, and their loading requests drive a
 * LoadingHelper tied to the same activity. Results reach the page as a JSON status object passed
 * in a javascript: URL. The host must forward onActivityResult and onDestroy.
 */
package com.zaltatro.common.useraccount.app.h5;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.useraccount.app.bind.QqAuthHelper;
import com.zaltatro.common.useraccount.app.bind.ThirdPartyAuthCallback;
import com.zaltatro.common.useraccount.app.bind.WechatAuthHelper;
import com.zaltatro.common.userinfo.loading.AuthProgressListener;
import com.zaltatro.common.userinfo.loading.LoadingHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.WebViewBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPlatformAuthHelper implements ThirdPartyAuthCallback, AuthProgressListener {

    private Activity activity;
    private QqAuthHelper authHelper;
    private LoadingHelper loadingHelper;
    private WechatAuthHelper wechatLoginHelper;
    private WebViewBridge webView;

    /**
     * Set through setMode before a result arrives; 1 adds avatar, nickname and unionid to the
     * success payload, while any other value, including the default 0, sends only openid,
     * access_token and partner.
     */
    private int mode;

    public OpenPlatformAuthHelper(Activity activity, WebViewBridge bridge) {
        this.activity = activity;
        this.webView = bridge;
        loadingHelper = new LoadingHelper(activity);
    }

    public void startAuthFlow() {
        // Created lazily and kept, so a second call starts the same helper again.
        if (authHelper == null) {
            authHelper = new QqAuthHelper(this, this);
        }

        authHelper.start();
    }

    public void startFallbackAuth() {
        wechatLoginHelper = new WechatAuthHelper(this, this);
        wechatLoginHelper.start();
    }

    /**
     * Only the helper from startAuthFlow receives activity results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authHelper != null) {
            authHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (authHelper != null) {
            authHelper.destroy();
        }

        if (wechatLoginHelper != null) {
            wechatLoginHelper.destroy();
        }
    }

    @Override
    public void showLoading() {
        loadingHelper.show();
    }

    @Override
    public void hideLoading() {
        loadingHelper.hide();
    }

    @Override
    public Activity getAttachActivity() {
        return activity;
    }

    /**
     * Builds {"status":1,"data":{...}}; for example in mode 0, data holds only openid,
     * access_token and partner. If a put throws, the trace is printed and whatever was filled so
     * far is still sent. Loading is hidden even when no bridge is set.
     */
    @Override
    public void onAuthSuccess(int partnerId, String openId, String accessToken, String avatar, String nickName,
            String uId) {
        if (webView != null) {
            JSONObject statusInfo = new JSONObject();
            try {
                statusInfo.put("status", 1);
                JSONObject oauthInfo = new JSONObject();
                oauthInfo.put("openid", openId);
                oauthInfo.put("access_token", accessToken);
                oauthInfo.put("partner", partnerId);

                if (mode == 1) {
                    // 模式 1 时附带头像、昵称和 unionid
                    oauthInfo.put("headpath", avatar);
                    oauthInfo.put("nickname", nickName);
                    oauthInfo.put("unionid", uId);
                }
                statusInfo.put("data", oauthInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DebugLog.log("onAuthResult", statusInfo.toString());
            // The JSON text is spliced into the script as an object-literal argument, so the page
            // receives it as an object, not a string.
            webView.loadUrl("javascript:KgWebMobileCall.getOpenplatInfoStatus(" + statusInfo.toString() + ")");
        }

        hideLoading();
    }

    @Override
    public void onAuthFail() {
        // Sends {"status":0} with no data object.
        if (webView != null) {
            JSONObject statusInfo = new JSONObject();
            try {
                statusInfo.put("status", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DebugLog.log("onAuthFail", statusInfo.toString());
            webView.loadUrl("javascript:KgWebMobileCall.getOpenplatInfoStatus(" + statusInfo.toString() + ")");
        }
    }

    // 设置模式
    public void setMode(int mode) {
        this.mode = mode;
    }
}
