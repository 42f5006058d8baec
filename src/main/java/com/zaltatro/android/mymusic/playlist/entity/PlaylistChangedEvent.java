package com.zaltatro.android.mymusic.playlist.entity;

/** Posted when the user's playlists changed (created, renamed, deleted, reordered), so the lists reload. */
public class PlaylistChangedEvent {
}
