package com.zaltatro.android.app.player.event;

/** Asks the visible short video page to show its cover over the video. */
public class CoverEvent {
}
