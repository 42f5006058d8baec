package com.zaltatro.fanxing.event;

/**
 * Posted about the live page's follow tab: type 0 when it is opened, 2 to restart the later-live
 * window, 3 with the number of followed stars now live.
 */
public class FxFollowTabEvent {

    private final int type;
    private int followOnline;

    public FxFollowTabEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public FxFollowTabEvent setFollowOnline(int followOnline) {
        this.followOnline = followOnline;
        return this;
    }

    public int getFollowOnline() {
        return followOnline;
    }
}
