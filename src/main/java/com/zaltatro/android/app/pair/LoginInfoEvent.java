package com.zaltatro.android.app.pair;

import com.zaltatro.common.userinfo.cache.UserInfoHolder;

/** Posted on EventBus with the signed-in user's extended info (counts, account) once it is loaded. */
public class LoginInfoEvent {

    private final UserInfoHolder userInfo;

    public LoginInfoEvent(UserInfoHolder userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfoHolder getUserInfo() {
        return userInfo;
    }
}
