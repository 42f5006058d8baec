package com.zaltatro.android.app.player.event;

/** Posted on the EventBus when the user follows or unfollows a singer. */
public class SingerFollowStateEvent {
    public final long singerId;
    public final boolean followed;

    public SingerFollowStateEvent(long singerId, boolean followed) {
        this.singerId = singerId;
        this.followed = followed;
    }
}
