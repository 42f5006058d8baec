package com.zaltatro.android.app.common.comment.event;

/** The list of users the signed-in user follows was loaded, so follow marks can be drawn. */
public class FollowListLoadedEvent {
}
