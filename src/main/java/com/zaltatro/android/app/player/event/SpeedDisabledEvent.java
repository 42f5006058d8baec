package com.zaltatro.android.app.player.event;

/** The speed entry of the player page was turned off. */
public class SpeedDisabledEvent {
}
