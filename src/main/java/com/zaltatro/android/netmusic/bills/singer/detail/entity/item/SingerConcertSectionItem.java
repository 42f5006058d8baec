package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import android.view.View;

import com.zaltatro.android.concerts.entity.ConcertInfo;

/**
 * The concert row of a singer's page: the concert it shows (the first of the singer's list) and
 * what a tap on the row does.
 */
public class SingerConcertSectionItem extends SingerItem {

    /** The row type of the singer detail list that shows a concert. */
    public static final int TYPE = 23;

    public ConcertInfo concert;
    private View.OnClickListener clickListener;

    @Override
    public int getType() {
        return TYPE;
    }

    public void setConcert(ConcertInfo concert) {
        this.concert = concert;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
