package com.zaltatro.android.useraccount.event;

/**
 * A user's count changed: type 0 is the follow count, 1 the fans count, 2 the friend count; value
 * is the new count.
 */
public class UserCountChangeEvent {
    private final int type;
    private final int value;

    public UserCountChangeEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
