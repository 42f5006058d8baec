package com.zaltatro.android.app.miniapp.main.page.game.event;

/** Posted on the EventBus when a game runs in the mini app's page, which then handles the page's web dialogs and progress. */
public class GameEvent {
}
