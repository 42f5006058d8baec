package com.zaltatro.fanxing.livehall.bean;

/** The user followed (state 1) or unfollowed someone; a user id of 0 only asks the lists to reload. */
public class MobileFollowRoomIdEvent {
    public int mFollowState;
    public long mUserId;

    public MobileFollowRoomIdEvent(int followState, long userId) {
        this.mFollowState = followState;
        this.mUserId = userId;
    }
}
