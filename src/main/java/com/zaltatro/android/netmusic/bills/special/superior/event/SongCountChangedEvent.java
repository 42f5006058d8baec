package com.zaltatro.android.netmusic.bills.special.superior.event;

/** Posted when a playlist's page has counted its songs anew: the count, the list's id and its title. */
public class SongCountChangedEvent {

    public final int count;
    public final int specialId;
    public final String title;

    public SongCountChangedEvent(int count, int specialId, String title) {
        this.count = count;
        this.specialId = specialId;
        this.title = title;
    }
}
