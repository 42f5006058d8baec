package com.zaltatro.android.mymusic.playlist.event;

/** The playlist guide acted: type 1 the playlists changed, 2 the guide's popup goes. */
public class PlaylistGuideEvent {
    public final int type;

    public PlaylistGuideEvent(int type) {
        this.type = type;
    }
}
