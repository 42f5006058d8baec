package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.fanxing.pro.net.ErrorType;

/**
 * Changes the live-service profile (nickname, avatar path, sex). Stand-in for the live-service
 * sign-in server, which this build does not reach: every change answers that the user is not
 * signed in there.
 */
public class FeedContract {
    /** The error code of a request that needs a live-service sign-in. */
    public static final int NOT_SIGNED_IN = 401;

    public FeedContract(Context context) {
    }

    public void modifyUserInfo(long userId, String nickName, String logoPath, int sex, String signature, int type,
                               FeedPresenterContract callback) {
        callback.fail(NOT_SIGNED_IN, "not signed in to the live service", ErrorType.client);
    }

    public interface FeedPresenterContract {
        void success(Boolean result);

        void fail(int code, String message, ErrorType errorType);
    }
}
