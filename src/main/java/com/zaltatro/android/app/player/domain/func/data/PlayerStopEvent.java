package com.zaltatro.android.app.player.domain.func.data;

/** Playback on the player page stopped. */
public class PlayerStopEvent {
}
