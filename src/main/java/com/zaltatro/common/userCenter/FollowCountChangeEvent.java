package com.zaltatro.common.userCenter;

/**
 * A follow count of the user changed: the user it concerns (-1 for the signed-in user), which
 * count (1 follows, 2 fans) and the change or new value.
 */
public class FollowCountChangeEvent {

    private final long userId;
    private final int type;
    private final int value;

    public FollowCountChangeEvent(long userId, int type, int value) {
        this.userId = userId;
        this.type = type;
        this.value = value;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
