package com.zaltatro.framework.netmusic.bills.protocol.singerfollow;

/** Whether the signed-in user follows a singer; status 1 when the server answered. */
public class FollowStateResult {
    private int status;
    private boolean followed;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
