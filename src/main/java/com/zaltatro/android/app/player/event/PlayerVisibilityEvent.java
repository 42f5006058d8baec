package com.zaltatro.android.app.player.event;

/** The player page became visible (true) or went out of sight. */
public class PlayerVisibilityEvent {
    private final boolean visible;

    public PlayerVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
