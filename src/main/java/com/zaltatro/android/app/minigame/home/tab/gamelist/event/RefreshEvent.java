package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

/** Posted on the EventBus when the game list is reloaded by hand (its retry), so the other game pages reload too. */
public class RefreshEvent {
}
