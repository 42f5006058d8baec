package com.zaltatro.fanxing.user.event;

/** Posted after a live-service sign-in: whether the account already existed (false for a new one). */
public class UserStateEvent {
    public final boolean existing;

    public UserStateEvent(boolean existing) {
        this.existing = existing;
    }
}
