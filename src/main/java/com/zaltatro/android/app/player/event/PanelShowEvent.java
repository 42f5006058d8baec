package com.zaltatro.android.app.player.event;

/** The player's sound-effect panel opened (true) or closed (false). */
public class PanelShowEvent {
    private final boolean shown;

    public PanelShowEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
