package com.zaltatro.android.netmusic.bills.special.superior.event;

/** Posted when a playlist's page has counted its songs anew. */
public class SongCountChangedEvent {

    public final int count;
    public final int specialId;
    public final long playlistId;

    public SongCountChangedEvent(int count, int specialId, long playlistId) {
        this.count = count;
        this.specialId = specialId;
        this.playlistId = playlistId;
    }
}
