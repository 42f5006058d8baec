package com.zaltatro.android.app.tabting.follow.mine;

/**
 * Posted when a user's page has loaded: the time stamp of that user's latest news, so that the
 * news of the user up to it count as read.
 */
public class UnreadStamp {
    public final String userId;
    public final long stamp;

    public UnreadStamp(String userId, long stamp) {
        this.userId = userId;
        this.stamp = stamp;
    }
}
