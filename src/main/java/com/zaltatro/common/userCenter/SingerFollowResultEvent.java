package com.zaltatro.common.userCenter;

/** The answer of a follow or unfollow of a singer: the singer and whether it is now followed. */
public class SingerFollowResultEvent {
    public final long singerId;
    public final boolean followed;

    public SingerFollowResultEvent(long singerId, boolean followed) {
        this.singerId = singerId;
        this.followed = followed;
    }
}
