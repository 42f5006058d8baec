package com.zaltatro.common.base.event;

/**
 * Posted on the EventBus when the number of live stars the user follows is known anew, so the
 * pages that switch on it (the follow tab shows only when there is one) update.
 */
public class KanFollowNumEvent {
    private final int followNum;

    public KanFollowNumEvent(int followNum) {
        this.followNum = followNum;
    }

    public int getFollowNum() {
        return followNum;
    }
}
