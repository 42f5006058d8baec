package com.zaltatro.android.mymusic.playlist.event;

/** Asks the "my music" page to switch to its local songs tab. */
public class ShowLocalTabEvent {
}
