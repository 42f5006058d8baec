package com.zaltatro.android.netmusic.bills.singer.main.event;

/** A singer's account details changed: the singer, the user id tied to it, its powers, name and avatar. */
public class SingerEvent {
    public final int singerId;
    public final long userId;
    public final int flag;
    public final String singerName;
    public final String singerAvatar;

    public SingerEvent(int singerId, long userId, int flag, String singerName, String singerAvatar) {
        this.singerId = singerId;
        this.userId = userId;
        this.flag = flag;
        this.singerName = singerName;
        this.singerAvatar = singerAvatar;
    }
}
