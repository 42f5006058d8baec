package com.zaltatro.android.app.player.musicpage.event;

/** Asks the player page to blur its background again from the last picture. */
public class BackgroundRefreshEvent {
}
