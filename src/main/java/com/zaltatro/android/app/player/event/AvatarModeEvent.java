package com.zaltatro.android.app.player.event;

/**
 * Posted when the player page's background style changed to or from the singer's portrait: 1 the
 * full-screen portrait shows, 2 no portrait shows (none or run style).
 */
public class AvatarModeEvent {
    public final int mode;

    public AvatarModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
