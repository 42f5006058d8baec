package com.zaltatro.android.app.player.shortvideo.event;

/** The short video lyric switched its kind (single line or scrolling); the player page lays its lyric out again. */
public class ShortVideoLyricTypeChangeEvent {
}
