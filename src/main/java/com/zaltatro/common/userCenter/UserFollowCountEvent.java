package com.zaltatro.common.userCenter;

/**
 * The number of users the user follows changed: the new count and whether it differs from before.
 */
public class UserFollowCountEvent {

    public final long count;
    public final boolean changed;

    public UserFollowCountEvent(long count, boolean changed) {
        this.count = count;
        this.changed = changed;
    }
}
