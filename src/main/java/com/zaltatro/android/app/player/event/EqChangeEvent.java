package com.zaltatro.android.app.player.event;

/**
 * Asks the player's sound-effect panel to follow a change of the sound effect; with disableAll
 * the panel turns its speed and effect switches off (or clears the speed label when it is not
 * built yet). Otherwise the panel opens for the caller named by from, and selects eqMode and
 * speedMode, each when not 0.
 */
public class EqChangeEvent {
    public final boolean disableAll;
    /** The effect mode to select, 0 for none. */
    public final int eqMode;
    /** The speed mode to select, 0 for none. */
    public final int speedMode;
    /** Who opens the panel, handed on to the panel as it shows. */
    public final String from;

    public EqChangeEvent(boolean disableAll) {
        this(disableAll, 0, 0, "");
    }

    public EqChangeEvent(int eqMode, int speedMode, String from) {
        this(false, eqMode, speedMode, from);
    }

    private EqChangeEvent(boolean disableAll, int eqMode, int speedMode, String from) {
        this.disableAll = disableAll;
        this.eqMode = eqMode;
        this.speedMode = speedMode;
        this.from = from;
    }
}
