package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

/**
 * Posted when a gift changed the user's standing in the game classes (a "hit" gift), so the game
 * pages reload the balances and the web page's login state.
 */
public class ClassifyChangedEvent {
}
