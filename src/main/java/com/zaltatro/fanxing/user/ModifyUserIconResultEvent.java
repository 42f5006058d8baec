package com.zaltatro.fanxing.user;

/** The answer of a change of the live-service avatar: whether it went, and the new picture's path. */
public class ModifyUserIconResultEvent {
    public final boolean isSuccess;
    public final String path;

    public ModifyUserIconResultEvent(boolean isSuccess, String path) {
        this.isSuccess = isSuccess;
        this.path = path;
    }
}
