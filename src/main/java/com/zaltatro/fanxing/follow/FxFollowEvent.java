package com.zaltatro.fanxing.follow;

/**
 * Posted on the EventBus when the user follows or unfollows a live star: the star's id (fxid) and
 * the follow state now, so that the pages showing the star update their follow buttons.
 */
public class FxFollowEvent {
    public final long userId;
    public final int followState;

    public FxFollowEvent(long userId, int followState) {
        this.userId = userId;
        this.followState = followState;
    }
}
