package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A tag row of the singer detail list (SingerDetailAdapter shows row type 14 with it). */
public class TagInfo extends SingerItem {

    /** The row type of a tag in the singer detail list. */
    public static final int TYPE = 14;

    @Override
    public int getType() {
        return TYPE;
    }
}
