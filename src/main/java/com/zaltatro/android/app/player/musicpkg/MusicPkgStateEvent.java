package com.zaltatro.android.app.player.musicpkg;

/** Posted on the EventBus when the user's music package was bought or ran out. */
public class MusicPkgStateEvent {
}
