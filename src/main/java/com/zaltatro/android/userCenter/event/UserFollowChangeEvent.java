package com.zaltatro.android.userCenter.event;

/**
 * Posted when the user followed or unfollowed a singer: the singer's id is the target, the user's
 * own id the follower.
 */
public class UserFollowChangeEvent {

    private final long targetId;
    private final long userId;
    private final boolean followed;

    public UserFollowChangeEvent(long targetId, long userId, boolean followed) {
        this.targetId = targetId;
        this.userId = userId;
        this.followed = followed;
    }

    public long getTargetId() {
        return targetId;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFollowed() {
        return followed;
    }
}
