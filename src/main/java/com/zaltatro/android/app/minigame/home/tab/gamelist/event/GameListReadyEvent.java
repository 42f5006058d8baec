package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

/**
 * Posted when the game list has loaded, so the square page hides its placeholder.
 */
public class GameListReadyEvent {
}
