package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A short-video row of the singer detail list (SingerDetailAdapter shows row type 7 with it). */
public class ShortVideoInfo extends SingerItem {

    /** The row type of a short-video in the singer detail list. */
    public static final int TYPE = 7;

    @Override
    public int getType() {
        return TYPE;
    }
}
