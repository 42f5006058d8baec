package com.zaltatro.android.app.player.domain.radio.event;

/**
 * A change on the radio side of the player page: type says which (48 and 49 the cover scrolled,
 * by offset pixels and percent of the way, with the blur ratio it now has; 3 a new radio mode, data
 * an int[] of its two arguments).
 */
public class PlayerRadioEvent {
    public final int type;
    public float offset;
    public float percent;
    public float blurRatio;
    public Object data;

    public PlayerRadioEvent(int type) {
        this.type = type;
    }
}
