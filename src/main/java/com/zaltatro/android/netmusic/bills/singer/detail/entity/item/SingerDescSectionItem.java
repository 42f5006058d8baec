package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import android.view.View;

import com.zaltatro.common.userCenter.GuestUserInfoEntity;

/**
 * The introduction row of a singer's page: the singer's description and, for a singer who is also
 * a guest user, that user's information, which heads the introduction.
 */
public class SingerDescSectionItem extends SingerItem {

    /** The row type of the singer detail list that shows the introduction. */
    public static final int TYPE = 18;

    private String intro;
    private GuestUserInfoEntity guestUserInfo;
    private View.OnClickListener clickListener;

    @Override
    public int getType() {
        return TYPE;
    }

    public String getIntro() {
        return intro;
    }

    public void setDescription(String description) {
        this.intro = description;
    }

    public GuestUserInfoEntity getGuestUserInfo() {
        return guestUserInfo;
    }

    public void setUserInfo(GuestUserInfoEntity userInfo) {
        this.guestUserInfo = userInfo;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
