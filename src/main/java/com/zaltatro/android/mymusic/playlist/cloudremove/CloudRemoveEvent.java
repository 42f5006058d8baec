package com.zaltatro.android.mymusic.playlist.cloudremove;

/** Posted when songs were removed from a cloud playlist, so pages listing playlists reload them. */
public class CloudRemoveEvent {
}
