package com.zaltatro.android.app.player.shortvideo.event;

/** Asks the CC tab to draw its lyric again (its style or the song changed). */
public class CCLyricRefreshEvent {
}
