package com.zaltatro.common.useraccount.app.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zaltatro.common.useraccount.entity.WeiboUserInfo;

/**
 * A Weibo sign-in through the Weibo SDK's single sign-on: the SDK's answer becomes the listener's
 * steps (the token as a WeiboUserInfo of the user's uid). After stop the answers are dropped.
 */
public class WeiboAuthHelper {
    private final WeiboAuthListener listener;
    private final SsoHandler ssoHandler;
    private boolean stopped;

    public WeiboAuthHelper(WeiboAuthListener listener, Activity activity) {
        this.listener = listener;
        this.ssoHandler = new SsoHandler(activity);
    }

    public void start() {
        stopped = false;
        listener.onWeiboAuthStart();
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                if (stopped) {
                    return;
                }
                if (token == null || !token.isSessionValid()) {
                    listener.onWeiboAuthError(new WbConnectErrorMessage("invalid_token", "Weibo token is not valid"));
                    return;
                }
                listener.onWeiboAuthComplete(new WeiboUserInfo(token.getUid(), token.getToken(), token.getToken()));
            }

            @Override
            public void cancel() {
                if (!stopped) {
                    listener.onWeiboAuthCancel();
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                if (!stopped) {
                    listener.onWeiboAuthError(errorMessage);
                }
            }
        });
    }

    /**
     * Asks Weibo for the signed-in user's profile. Weibo's user service belongs to its sign-in,
     * which can't be had here: the request is refused, and the listener hears it as an error on
     * the main thread.
     */
    public void requestLogin() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    listener.onWeiboAuthError(new WbConnectErrorMessage("no_user_info", "Weibo user info is not available"));
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
}
