package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

/** A song row of the singer detail list (SingerDetailAdapter shows row type 10 with it). */
public class SongInfo extends SingerItem {

    /** The row type of a song in the singer detail list. */
    public static final int TYPE = 10;

    @Override
    public int getType() {
        return TYPE;
    }
}
