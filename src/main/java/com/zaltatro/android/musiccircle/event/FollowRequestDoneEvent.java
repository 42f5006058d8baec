package com.zaltatro.android.musiccircle.event;

/** Posted on the EventBus once a request to follow or unfollow a circle has been answered. */
public class FollowRequestDoneEvent {
}
