package com.zaltatro.android.app.player.musicpkg;

/** The listen-a-part state of the playing song changed; the listen panels show it anew. */
public class PlayerListenEvent {
}
