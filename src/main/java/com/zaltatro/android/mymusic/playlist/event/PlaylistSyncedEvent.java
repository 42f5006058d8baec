package com.zaltatro.android.mymusic.playlist.event;

/** The user's playlists were synced with the cloud: pages that list them load them again. */
public class PlaylistSyncedEvent {
}
