/*
 * Holder of one active flag; the no-argument constructor leaves it false.
 */
package com.zaltatro.android.app.player.shortvideo.event;

public class ActiveState {
    private boolean active;

    public ActiveState() {
    }

    public ActiveState(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
