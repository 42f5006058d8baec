package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A feed row of the singer detail list (SingerDetailAdapter shows row type 3 with it). */
public class FeedInfo extends SingerItem {

    /** The row type of a feed in the singer detail list. */
    public static final int TYPE = 3;

    @Override
    public int getType() {
        return TYPE;
    }
}
