/*
 * Event saying whether a user id was followed or not. It is set only by the constructor, which
 * takes the flag before the id.
 */
package com.zaltatro.android.userCenter.event;

public class FollowStateEvent
{
    private long userId;

    private boolean follow;

    public FollowStateEvent(boolean follow, long userId)
    {
        this.follow = follow;
        this.userId = userId;
    }

    public long getUserId()
    {
        return userId;
    }

    public boolean isFollow()
    {
        return follow;
    }

}
