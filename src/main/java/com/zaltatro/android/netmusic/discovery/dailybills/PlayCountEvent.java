package com.zaltatro.android.netmusic.discovery.dailybills;

/** Posted when songs of the daily list were played; type 1 asks for the played count anew. */
public class PlayCountEvent {

    public final int type;

    public PlayCountEvent(int type) {
        this.type = type;
    }
}
