package com.zaltatro.android.app.player.domain.func.data;

/**
 * Tells the player page's top views how opaque to be: type says which change, value the alpha
 * (0 to 1) that goes with it.
 */
public class TopAlphaEvent {
    public final int type;
    public final float value;

    public TopAlphaEvent(short type) {
        this(type, 0f);
    }

    public TopAlphaEvent(short type, float value) {
        this.type = type;
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
