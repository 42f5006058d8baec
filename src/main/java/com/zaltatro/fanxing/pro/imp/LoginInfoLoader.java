package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.fanxing.base.entity.LoginUserInfo;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.ResponseListener;

/**
 * Loads a user's live-service profile. Stand-in for the live-service sign-in server, which this
 * build does not reach: every load answers that the user is not signed in there.
 */
public class LoginInfoLoader {

    public LoginInfoLoader(Context context) {
    }

    public void load(long userId, ResponseListener<LoginUserInfo> listener) {
        listener.fail(FeedContract.NOT_SIGNED_IN, "not signed in to the live service", ErrorType.client);
    }
}
