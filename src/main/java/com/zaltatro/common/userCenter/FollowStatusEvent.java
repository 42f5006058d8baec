package com.zaltatro.common.userCenter;

/**
 * The follow state between the user and another user changed on a user page: what changed it
 * (0 the page's follow button), the other user, and the new state (1 followed, 3 each other,
 * any other not followed).
 */
public class FollowStatusEvent {

    private final int source;
    private final long userId;
    private final int status;

    public FollowStatusEvent(int source, long userId, int status) {
        this.source = source;
        this.userId = userId;
        this.status = status;
    }

    public int getSource() {
        return source;
    }

    public long getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
