package com.zaltatro.android.mymusic.playlist.event;

/** The playlists changed in the database: the playlist pages read them again. */
public class PlaylistReloadEvent {
}
