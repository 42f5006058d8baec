package com.zaltatro.android.app.miniapp.main.page.game.event;

/**
 * Posted on the EventBus when the running game's state changed, so that its page resets the
 * loading view when the game's package did not change.
 */
public class GameStateEvent {
}
