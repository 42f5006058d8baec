package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A rank row of the singer detail list (SingerDetailAdapter shows row type 5 with it). */
public class RankInfo extends SingerItem {

    /** The row type of a rank in the singer detail list. */
    public static final int TYPE = 5;

    @Override
    public int getType() {
        return TYPE;
    }
}
