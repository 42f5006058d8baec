package com.zaltatro.android.mymusic.playlist.event;

/** Asks the "my music" page to show one of its playlist pages (2 the collected playlists). */
public class PlaylistPageEvent {
    public final int page;

    public PlaylistPageEvent(int page) {
        this.page = page;
    }
}
