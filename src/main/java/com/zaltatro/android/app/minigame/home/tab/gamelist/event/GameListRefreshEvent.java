package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

/** The mini game list is to be loaded again. */
public class GameListRefreshEvent {
}
