package com.zaltatro.android.userCenter.newest.event;

/**
 * Posted on the EventBus when a playlist was edited (renamed, given a cover, songs added): which
 * list, whether the edit is to be synced to the lists shown elsewhere, and its new name, cover and
 * song count (empty or 0 where it did not change).
 */
public class PlaylistEditEvent {
    public final int playlistId;
    public final boolean needSync;
    public final String name;
    public final String coverUrl;
    public final int songCount;

    public PlaylistEditEvent(int playlistId, boolean needSync, String name, String coverUrl, int songCount) {
        this.playlistId = playlistId;
        this.needSync = needSync;
        this.name = name;
        this.coverUrl = coverUrl;
        this.songCount = songCount;
    }
}
