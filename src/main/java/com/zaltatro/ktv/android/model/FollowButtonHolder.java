/*
 * Pairs a follow button widget with an integer follow status; both are public and set by the
 * constructor.
 */
package com.zaltatro.ktv.android.model;

import com.zaltatro.ktv.android.dynamic.widget.DymaticFollowButton;

public class FollowButtonHolder {
    public DymaticFollowButton followButton;
    public int followStatus;

    public FollowButtonHolder(int followStatus, DymaticFollowButton followButton) {
        this.followStatus = followStatus;
        this.followButton = followButton;
    }
}
