package com.zaltatro.android.app.player.musicpage.event;

/** The player page moved to another of its tabs (song, lyric, short video). */
public class MusicPageChangedEvent {
}
