package com.zaltatro.android.netmusic.bills.singer.entity;

/**
 * One of a song's singers as the remix player lists them to choose from: the singer's id, name
 * and avatar.
 */
public class SingerBill {

    public long singerId;
    public String name;
    public String coverUrl;

    public SingerBill() {
    }

    public SingerBill(long singerId, String name, String coverUrl) {
        this.singerId = singerId;
        this.name = name;
        this.coverUrl = coverUrl;
    }
}
