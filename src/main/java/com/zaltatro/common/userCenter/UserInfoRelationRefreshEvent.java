package com.zaltatro.common.userCenter;

/** The relation to a user changed: type 1 followed, 2 unfollowed. */
public class UserInfoRelationRefreshEvent {
    private final long userId;
    private final int type;

    public UserInfoRelationRefreshEvent(long userId, int type) {
        this.userId = userId;
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }
}
