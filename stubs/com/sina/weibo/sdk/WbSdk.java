/* Stand-in for the Weibo Android SDK, which no package registry serves: the Weibo client is never
 * installed here, so shares do not go out and sign-in always fails. Members are the ones the app calls. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    /** Multi-image shares need the Weibo client, which is not installed. */
    public static boolean supportMultiImage(Context context) {
        return false;
    }
}
