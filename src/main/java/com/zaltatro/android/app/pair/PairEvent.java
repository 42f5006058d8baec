package com.zaltatro.android.app.pair;

import com.zaltatro.common.userinfo.cache.UserInfoHolder;

/** The user's cached records were refreshed: the pages showing them take the new account data. */
public class PairEvent {
    private final UserInfoHolder data;

    public PairEvent(UserInfoHolder data) {
        this.data = data;
    }

    public UserInfoHolder getData() {
        return data;
    }
}
