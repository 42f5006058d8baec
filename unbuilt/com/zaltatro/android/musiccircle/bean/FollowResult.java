package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.common.userCenter.FollowResult2;

/**
 * The outcome of a follow or unfollow from the music circle: which way it went (isFollow true for
 * a follow), the server's answer (fResult, null when no request was made) and the follow state
 * afterwards (finalStatus: 0/2 not followed, 1 followed, 3 each other; the state before when the
 * request failed).
 */
public class FollowResult {
    public boolean isFollow;
    public FollowResult2 fResult;
    public int finalStatus;
}
