package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.common.userCenter.FollowResult2;

/**
 * The outcome of following or unfollowing a dynamic's author: which way it went, the server's
 * answer, and the follow status that results.
 */
public class FollowResult {
    public boolean isFollow;
    public FollowResult2 fResult;
    public int finalStatus;
}
