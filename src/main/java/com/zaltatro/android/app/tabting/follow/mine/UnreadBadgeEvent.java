package com.zaltatro.android.app.tabting.follow.mine;

/** The count of unread news of the people the user follows changed. */
public class UnreadBadgeEvent {
    public final int count;

    public UnreadBadgeEvent(int count) {
        this.count = count;
    }
}
