package com.zaltatro.android.app.player.event;

/**
 * Asks the player's sound-effect panel to follow a change of the sound effect; with disableAll
 * the panel turns its speed and effect switches off (or clears the speed label when it is not
 * built yet).
 */
public class EqChangeEvent {
    public final boolean disableAll;

    public EqChangeEvent(boolean disableAll) {
        this.disableAll = disableAll;
    }
}
