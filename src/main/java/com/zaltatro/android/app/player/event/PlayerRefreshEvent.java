package com.zaltatro.android.app.player.event;

/** Asks the player page and its panels to refresh what they show from the current settings. */
public class PlayerRefreshEvent {
}
