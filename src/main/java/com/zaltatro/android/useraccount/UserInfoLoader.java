package com.zaltatro.android.useraccount;

import android.content.Context;
import android.os.Handler;

/** Loads the signed-in user's account again when the main screen is told that it changed (CommonEvent KEY_UPDATE). */
public class UserInfoLoader {
    private static final UserInfoLoader INSTANCE = new UserInfoLoader();

    public static UserInfoLoader getInstance() {
        return INSTANCE;
    }

    /** Fetches and saves the whole account off the calling thread; nothing without a signed-in user. */
    public void load(Context context, Handler uiHandler) {
        AccountUtils.refreshUserInfo(true);
    }
}
