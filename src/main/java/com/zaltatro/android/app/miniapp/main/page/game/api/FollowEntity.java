package com.zaltatro.android.app.miniapp.main.page.game.api;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/** The server's answer to following or unfollowing a user (read by Gson): 0 is success. */
public class FollowEntity implements INoProguard {

    private int errcode;

    public int getErrcode() {
        return errcode;
    }
}
