package com.zaltatro.android.app.player.event;

/** The DJ flash light's state changed: the player's DJ buttons show it anew. */
public class DjLightRefreshEvent {
}
