package com.zaltatro.android.app.player.event;

/** Tells the player page that the tips about the lyric's makers went away. */
public class LyricMakerTipsHideEvent {
}
