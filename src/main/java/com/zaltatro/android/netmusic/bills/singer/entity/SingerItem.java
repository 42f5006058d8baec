package com.zaltatro.android.netmusic.bills.singer.entity;

/** One singer of a song, as the singer info service names it. */
public class SingerItem {
    public int singerId;
    public String singerName;

    public SingerItem(int singerId, String singerName) {
        this.singerId = singerId;
        this.singerName = singerName;
    }
}
