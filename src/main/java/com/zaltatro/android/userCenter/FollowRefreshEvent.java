package com.zaltatro.android.userCenter;

/**
 * The user's follow list was loaded again; changed tells whether it differs from before.
 */
public class FollowRefreshEvent {

    public final boolean changed;

    public FollowRefreshEvent(boolean changed) {
        this.changed = changed;
    }
}
