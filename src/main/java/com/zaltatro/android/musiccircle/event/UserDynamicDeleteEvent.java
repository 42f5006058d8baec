package com.zaltatro.android.musiccircle.event;

/**
 * Asks the dynamic lists to drop every dynamic of this user (for one the user blocked).
 */
public class UserDynamicDeleteEvent {

    public String userId;

    public UserDynamicDeleteEvent(String userId) {
        this.userId = userId;
    }
}
