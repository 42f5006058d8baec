package com.zaltatro.common.player.engine;

/**
 * Posted on the default EventBus by PlayerEngine when it opens a new player for an MV, so that
 * the MV page hands the new player its display.
 */
public class PlayerEvent {

    public static final int PLAYER_CREATED = 1;

    public final int type;

    public PlayerEvent(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlayerEvent{type=" + type + "}";
    }
}
