package com.zaltatro.common.event.fee;

/**
 * Posted on the default EventBus about the fee state of the song playing; the player posts
 * TYPE_NO_FEE_INFO (in its debug mode) when that song has no fee information yet, and the main
 * screen checks it (FeeCheckHelper.check).
 */
public class FeeEvent {
    public static final int TYPE_NO_FEE_INFO = 1;

    private final int type;

    public FeeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
