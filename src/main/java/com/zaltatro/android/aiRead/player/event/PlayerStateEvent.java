package com.zaltatro.android.aiRead.player.event;

/**
 * Posted on the EventBus when the AI-read player starts or stops a work, so that lists mark the
 * work playing: its production id, and whether it plays now.
 */
public class PlayerStateEvent {
    public final String productionId;
    public final boolean playing;

    public PlayerStateEvent(String productionId, boolean playing) {
        this.productionId = productionId;
        this.playing = playing;
    }
}
