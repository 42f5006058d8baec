package com.zaltatro.android.app.player.shortvideo.event.ui;

/** The short video list for the song came back empty; the CC tab shows its empty view. */
public class NoSvDataEvent {
}
