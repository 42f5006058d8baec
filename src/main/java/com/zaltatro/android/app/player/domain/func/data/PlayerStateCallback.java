package com.zaltatro.android.app.player.domain.func.data;

/** Posted on the EventBus when the lock screen leaves the front, so the player's views refresh their state. */
public class PlayerStateCallback {
}
