/*
 * Immutable pair of a ratio and a changed flag, both fixed by the constructor and read through
 * getters.
 */
package com.zaltatro.android.albumsquare.square.event;

public class RatioState {
    float ratio;
    boolean changed;

    public RatioState(float ratio, boolean changed) {
        this.ratio = ratio;
        this.changed = changed;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isChanged() {
        return changed;
    }
}
