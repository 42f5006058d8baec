package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A event row of the singer detail list (SingerDetailAdapter shows row type 8 with it). */
public class EventInfo extends SingerItem {

    /** The row type of a event in the singer detail list. */
    public static final int TYPE = 8;

    @Override
    public int getType() {
        return TYPE;
    }
}
