package com.zaltatro.fanxing.main.entity;

/**
 * The count of the user's followed live rooms on air changed: loggedIn is false when the live
 * service no longer knows the user (the counts are then 0).
 */
public class CMyLiveRoomEvent {
    public final boolean loggedIn;
    public final int liveCount;
    public final int total;

    public CMyLiveRoomEvent(boolean loggedIn, int liveCount, int total) {
        this.loggedIn = loggedIn;
        this.liveCount = liveCount;
        this.total = total;
    }
}
