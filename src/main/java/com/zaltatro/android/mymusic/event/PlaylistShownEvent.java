package com.zaltatro.android.mymusic.event;

/** Posted when the page of the user's playlists has shown its loaded list. */
public class PlaylistShownEvent {
}
