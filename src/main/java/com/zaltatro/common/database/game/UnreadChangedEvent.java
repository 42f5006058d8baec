package com.zaltatro.common.database.game;

/** Posted on the EventBus when the unread count of the game chat with the user userId changed. */
public class UnreadChangedEvent {
    public final long userId;

    public UnreadChangedEvent(long userId) {
        this.userId = userId;
    }
}
