package com.zaltatro.android.userCenter.event;

/**
 * Asks the user page and its sections to reload; the type tells which change caused it (5: a
 * recommended friend was followed).
 */
public class UserCenterRefreshEvent {

    private final int type;

    public UserCenterRefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
