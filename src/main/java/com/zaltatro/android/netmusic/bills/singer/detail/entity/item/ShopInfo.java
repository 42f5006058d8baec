package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A shop row of the singer detail list (SingerDetailAdapter shows row type 4 with it). */
public class ShopInfo extends SingerItem {

    /** The row type of a shop in the singer detail list. */
    public static final int TYPE = 4;

    @Override
    public int getType() {
        return TYPE;
    }
}
