package com.zaltatro.android.app.player.domain.func.data;

/** Asks the player page's panels to refresh what they show. */
public class PanelRefreshEvent {
}
