package com.zaltatro.common.thirdpart;

import android.util.Log;

/**
 * One-time setup of the third-party entries (pay, Weibo) that the proxies forward to. Each proxy
 * calls its init from its static block; a second call does nothing.
 */
public final class ShareInitializer {
    private static final String TAG = "ShareInitializer";

    private static boolean payInitialized;
    private static boolean weiboInitialized;

    private ShareInitializer() {
    }

    public static synchronized void initPay() {
        if (payInitialized) {
            return;
        }
        payInitialized = true;
        Log.d(TAG, "pay entry ready");
    }

    public static synchronized void initWeibo() {
        if (weiboInitialized) {
            return;
        }
        weiboInitialized = true;
        Log.d(TAG, "weibo entry ready");
    }

}
