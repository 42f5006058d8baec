package com.zaltatro.android.netmusic.bills.singer.event;

/**
 * Asks the follow lists to load again, after a follow changed elsewhere: which singer, whether it
 * is now followed, and whether the change came from the singer's detail page.
 */
public class FollowListRefreshEvent {

    public final boolean refresh;
    private long singerId;
    private boolean followed;
    private boolean fromDetail;

    public FollowListRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setFromDetail(boolean fromDetail) {
        this.fromDetail = fromDetail;
    }
}
