package com.zaltatro.android.mymusic.playlist.event;

/** Songs of a playlist were added, removed or moved. */
public class PlaylistSongsChangedEvent {
}
