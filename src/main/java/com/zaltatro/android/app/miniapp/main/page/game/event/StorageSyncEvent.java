package com.zaltatro.android.app.miniapp.main.page.game.event;

/**
 * Posted on the EventBus when a mini app asks to use its storage synchronously, so that the game
 * page hears of it.
 */
public class StorageSyncEvent {
}
