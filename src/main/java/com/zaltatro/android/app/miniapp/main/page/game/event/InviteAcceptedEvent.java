package com.zaltatro.android.app.miniapp.main.page.game.event;

/** Posted on the EventBus when the opponent accepted the invitation to play again after a game. */
public class InviteAcceptedEvent {
}
