package com.zaltatro.android.mymusic.playlist.event;

/** A sync of the cloud playlists ended: the playlist pages read them again. */
public class PlaylistSyncEvent {
}
