package com.zaltatro.android.userCenter.event;

/**
 * A user (a settled singer's account) was followed or unfollowed: the singer id, the user id and
 * whether the page that posts it has already handled the change itself.
 */
public class UserFollowEvent {
    private final long singerId;
    private final long userId;
    private final boolean handled;
    private boolean followed;

    public UserFollowEvent(long singerId, long userId, boolean handled) {
        this.singerId = singerId;
        this.userId = userId;
        this.handled = handled;
    }

    public UserFollowEvent setFollowed(boolean followed) {
        this.followed = followed;
        return this;
    }

    public long getSingerId() {
        return singerId;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isHandled() {
        return handled;
    }

    public boolean isFollowed() {
        return followed;
    }
}
