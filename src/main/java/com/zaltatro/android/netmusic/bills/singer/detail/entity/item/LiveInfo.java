package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import android.view.View;

import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The live-room row of a user's page: shown once the user is known to be broadcasting, with the
 * guest information of the page's owner and who hears the row's taps.
 */
public class LiveInfo extends SingerItem {

    /** The row type of the singer detail list that shows the live room. */
    public static final int TYPE = 19;

    private GuestUserInfoEntity guestInfo;
    private boolean liveEnabled;
    private View.OnClickListener clickListener;

    @Override
    public int getType() {
        return TYPE;
    }

    public GuestUserInfoEntity getGuestInfo() {
        return guestInfo;
    }

    public void setGuestInfo(GuestUserInfoEntity guestInfo) {
        this.guestInfo = guestInfo;
    }

    /** Set once a live event for the page's user arrives: the row shows from then on. */
    public void setLiveEnabled(boolean liveEnabled) {
        this.liveEnabled = liveEnabled;
    }

    public boolean isLiveVisible() {
        return liveEnabled;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
