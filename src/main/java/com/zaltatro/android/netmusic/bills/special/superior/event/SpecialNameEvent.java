package com.zaltatro.android.netmusic.bills.special.superior.event;

/** Posted when a collected playlist's song count is known anew, by its global collection id. */
public class SpecialNameEvent {

    public final String playlistId;
    public final int count;

    public SpecialNameEvent(String playlistId, int count) {
        this.playlistId = playlistId;
        this.count = count;
    }
}
