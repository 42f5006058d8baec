package com.zaltatro.ktv.util.login;

import android.content.Context;

import com.zaltatro.common.environment.UserPrefs;

/** Whether a request that needs the user's account may be sent: only while a user is signed in. */
public final class KtvLoginChecker {
    private KtvLoginChecker() {
    }

    public static boolean isLoggedIn(Context context) {
        return UserPrefs.isLogin();
    }
}
