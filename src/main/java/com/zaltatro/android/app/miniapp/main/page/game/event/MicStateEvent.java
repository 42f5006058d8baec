package com.zaltatro.android.app.miniapp.main.page.game.event;

/**
 * Posted on the EventBus when the player changed the game's microphone (turned it on or off), so
 * that the game page updates its voice state.
 */
public class MicStateEvent {
}
