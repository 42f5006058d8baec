package com.zaltatro.android.app.player.event;

/** Asks the player page to open the lyric maker to report a wrong lyric of the playing song. */
public class LyricErrorEvent {
}
