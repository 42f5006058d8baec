package com.zaltatro.android.advertise.event;

/**
 * Posted on the EventBus when the home page's recommendation tab is entered ({@link #ENTER}) or
 * left ({@link #LEAVE}), so the ads placed on it start or stop.
 */
public class AdPageEvent {
    public static final int ENTER = 1;
    public static final int LEAVE = 2;

    private final int type;

    public AdPageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
