package com.zaltatro.fanxing.pro.common.verify;

/**
 * Stand-in for the live service's verification-code check (the picture or slider check that the
 * server asks for before it answers a request): that check is part of the live service's sign-in,
 * which is not rebuilt, so no check can be passed and every one ends failed (ERROR_UNAVAILABLE).
 */
public class VerifyCodeManager {

    /** The check can't be made here. */
    public static final int ERROR_UNAVAILABLE = -1;

    public interface Callback {
        void onSuccess();

        void onFail(int errorCode, int extra);
    }

    private static final VerifyCodeManager INSTANCE = new VerifyCodeManager();

    public static VerifyCodeManager getInstance() {
        return INSTANCE;
    }

    /** Asks the user to pass the check that the request to url needs; the callback hears how it ended. */
    public void checkVerifyCode(String url, Callback callback) {
        if (callback != null) {
            callback.onFail(ERROR_UNAVAILABLE, 0);
        }
    }
}
