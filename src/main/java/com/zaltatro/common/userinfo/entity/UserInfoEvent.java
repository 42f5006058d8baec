package com.zaltatro.common.userinfo.entity;

/** Posted on the default EventBus when an account detail changed (type 1: the password was reset). */
public class UserInfoEvent {
    public final int type;

    public UserInfoEvent(int type) {
        this.type = type;
    }
}
