package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A notice row of the singer detail list (SingerDetailAdapter shows row type 6 with it). */
public class NoticeInfo extends SingerItem {

    /** The row type of a notice in the singer detail list. */
    public static final int TYPE = 6;

    @Override
    public int getType() {
        return TYPE;
    }
}
