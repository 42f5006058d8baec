package com.zaltatro.common.userinfo.entity;

import com.zaltatro.common.environment.UserPrefs;

/** The signed-in account: its user id and the token its requests carry. */
public class LoginAccount {
    public long userId;
    public String token;

    /** The account signed in now, as the preferences hold it (user id 0 when none). */
    public static LoginAccount current() {
        LoginAccount account = new LoginAccount();
        account.userId = UserPrefs.getUserId();
        account.token = UserPrefs.getToken();
        return account;
    }
}
