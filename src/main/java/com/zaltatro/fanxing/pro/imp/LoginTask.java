package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.fanxing.pro.net.ErrorType;

/**
 * Signs the user in to the live service with the account's token. Stand-in for the live-service
 * sign-in server, which this build does not reach: every sign-in fails as not signed in.
 */
public class LoginTask {

    public LoginTask(Context context) {
    }

    public void login(String token, long kugouId, int cardId, int cardType, String platformToken, LoginCallback callback) {
        callback.fail(FeedContract.NOT_SIGNED_IN, "not signed in to the live service", ErrorType.client);
    }

    public interface LoginCallback {
        /** The sign-in succeeded; result is the server's SLogin. */
        void success(Object result);

        void fail(int errCode, String msg, ErrorType type);
    }
}
