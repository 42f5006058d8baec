package com.zaltatro.android.recentweek.event;

import com.zaltatro.android.recentweek.model.ListenCountResult;

/**
 * Posted on the EventBus when a user's last week's listen count has been fetched: whose it is and the
 * result of the request.
 */
public class RecentCountEvent {

    private final long userId;
    private final ListenCountResult result;

    public RecentCountEvent(long userId, ListenCountResult result) {
        this.userId = userId;
        this.result = result;
    }

    public long getUserId() {
        return userId;
    }

    public ListenCountResult getResult() {
        return result;
    }
}
