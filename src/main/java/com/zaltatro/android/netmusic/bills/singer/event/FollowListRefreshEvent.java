package com.zaltatro.android.netmusic.bills.singer.event;

/** Asks the follow lists to load again, after a follow changed elsewhere. */
public class FollowListRefreshEvent {

    public final boolean refresh;

    public FollowListRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
