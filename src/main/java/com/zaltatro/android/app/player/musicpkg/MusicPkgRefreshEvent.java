package com.zaltatro.android.app.player.musicpkg;

/** Posted on the EventBus when the music package's state changed and the bars show it anew. */
public class MusicPkgRefreshEvent {
}
