package com.zaltatro.common.useraccount.app.auth;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.auth.error.AuthError;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.opensdk.tencent.auth.ThirdLoginCallback;
import com.zaltatro.common.opensdk.tencent.auth.ThirdLoginSdk;
import com.zaltatro.common.useraccount.app.bind.LoginManager;
import com.zaltatro.common.useraccount.entity.QQUserInfo;

import org.json.JSONObject;

/**
 * A QQ sign-in through the QQ Connect SDK (app id: setting qq_app_id): its answer (openid,
 * access_token, expires_in) becomes the listener's steps. After stop the answers are dropped.
 */
public class QQAuthHelper {
    /** The kind of QQ sign-in this helper makes: through the SDK. */
    public static final int AUTH_TYPE_SDK = 1;
    static final ConfigKey QQ_APP_ID = new ConfigKey("qq_app_id");

    private final QQAuthListener listener;
    private final Activity activity;
    private final Tencent tencent;
    private boolean stopped;
    private QQUserInfo tokenInfo;

    private final IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (stopped) {
                return;
            }
            JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
            String openId = json == null ? null : json.optString("openid");
            String token = json == null ? null : json.optString("access_token");
            if (openId == null || openId.isEmpty() || token == null || token.isEmpty()) {
                listener.onQQAuthError("QQ 登录失败");
                return;
            }
            LoginManager.getInstance().setThirdLoginSdk(new ThirdLoginSdk(tencent));
            tokenInfo = new QQUserInfo(openId, token, json.optLong("expires_in"));
            listener.onQQAuthComplete(tokenInfo);
        }

        @Override
        public void onError(UiError error) {
            if (!stopped) {
                listener.onQQAuthError(error == null ? "QQ 登录失败" : error.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (!stopped) {
                listener.onQQAuthCancel();
            }
        }
    };

    public QQAuthHelper(QQAuthListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        this.tencent = Tencent.createInstance(NetworkUtils.getKeyValuesOrDefault(QQ_APP_ID, "")[0], activity);
    }

    public int getAuthType() {
        return AUTH_TYPE_SDK;
    }

    public void start() {
        stopped = false;
        listener.showLoginWait();
        tencent.login(activity, "all", uiListener);
    }

    /**
     * Asks QQ for the profile of the user this sign-in got: the listener hears
     * onQQUserInfoComplete with the nickname and picture, or onQQUserInfoError.
     */
    public void requestLogin() {
        final QQUserInfo info = tokenInfo;
        if (info == null) {
            listener.onQQUserInfoError(new AuthError(-1, "QQ is not signed in"));
            return;
        }
        new ThirdLoginSdk(tencent).login(activity, new ThirdLoginCallback() {
            @Override
            public void onComplete(Object response) {
                if (stopped) {
                    return;
                }
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                info.setProfile(json.optString("nickname"), json.optString("figureurl_qq_2"), -1, "");
                listener.onQQUserInfoComplete(info);
            }

            @Override
            public void onCancel() {
                if (!stopped) {
                    listener.onQQUserInfoError(new AuthError(-1, "cancel"));
                }
            }

            @Override
            public void onError(com.zaltatro.common.opensdk.tencent.AuthError error) {
                if (!stopped) {
                    listener.onQQUserInfoError(new AuthError(error.errorCode, error.errorMessage));
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    public void release() {
        stopped = true;
        tencent.logout(activity);
    }
}
