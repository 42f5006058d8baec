package com.zaltatro.common.useraccount;

import com.zaltatro.common.useraccount.entity.UserData;

/**
 * The outcome of a sign-in finished outside the sign-in page (a second verification or a partner
 * page) that the page takes over: code 101 a signed-in user, with the user's data.
 */
public class LoginEvent {
    /** The code of a finished sign-in. */
    public static final int CODE_LOGIN_SUCCESS = 101;

    private final int code;
    private final UserData userData;

    public LoginEvent(int code, UserData userData) {
        this.code = code;
        this.userData = userData;
    }

    public int getCode() {
        return code;
    }

    public UserData getUserData() {
        return userData;
    }
}
