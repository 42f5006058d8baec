package com.zaltatro.android.netmusic.bills.singer.event;

/**
 * Posted when the user followed or unfollowed a singer, so that the pages showing the singer (and
 * its bills) update their follow state; refresh asks them to load their lists again as well.
 */
public class SingerBillsRequest {

    /** The event comes from a follow change that the server took. */
    public final boolean fromFollow;
    public long singerId;
    public boolean followed;
    public boolean showTip = true;
    public boolean refresh;

    public SingerBillsRequest(boolean fromFollow) {
        this.fromFollow = fromFollow;
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setFollow(boolean followed) {
        setFollowed(followed);
    }

    /** Whether the pages show a tip about the change. */
    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setNeedRefresh(boolean refresh) {
        setRefresh(refresh);
    }
}
