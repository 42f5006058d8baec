package com.zaltatro.android.app.player.domain.radio.event;

/**
 * Posted (sticky) on the EventBus while a panel slides up over the player's foot: type 48 while
 * it moves, 49 when it has arrived; the part of the way done (0 to 1), the offset reached so far
 * and the whole offset, in pixels.
 */
public class PanelOffsetEvent {
    public final short type;
    public final float progress;
    public final float offset;
    public final float fullOffset;

    public PanelOffsetEvent(short type, float progress, float offset, float fullOffset) {
        this.type = type;
        this.progress = progress;
        this.offset = offset;
        this.fullOffset = fullOffset;
    }
}
