package com.zaltatro.android.app;

import com.zaltatro.android.useraccount.AccountUtils;

/** Brings the signed-in account's VIP state up to date after a sign-in, off the main thread. */
public class UserInfoRefresher {

    public void refresh() {
        AccountUtils.refreshUserInfo(false);
    }
}
