package com.zaltatro.common.event;

/** Posted when the lists on screen (songs, playlists) should read their data again and redraw. */
public class ListRefreshEvent {
}
