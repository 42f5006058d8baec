package com.zaltatro.common.userCenter;

/**
 * The server's versions of the user's follow list and friend list. A list is fetched again only
 * when its version differs from the one stored locally.
 */
public class SyncVersionResult {

    private int status;
    private int followVersion;
    private int friendsVersion;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFollowVersion() {
        return followVersion;
    }

    public void setFollowVersion(int followVersion) {
        this.followVersion = followVersion;
    }

    /** The follow list's version, which the follow page compares with its own. */
    public int getVersion() {
        return followVersion;
    }

    public int getFriendsVersion() {
        return friendsVersion;
    }

    public void setFriendsVersion(int friendsVersion) {
        this.friendsVersion = friendsVersion;
    }
}
