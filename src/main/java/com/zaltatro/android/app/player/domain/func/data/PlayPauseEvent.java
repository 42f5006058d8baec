package com.zaltatro.android.app.player.domain.func.data;

/** The top pop of the player page closed its live entry: the title takes its room back. */
public class PlayPauseEvent {
}
