package com.zaltatro.android.app.player.event;

/**
 * Posted by the player's sound-effect panel: false when the panel opens, true once a new play
 * speed was applied, so the long-audio views refresh their speed state.
 */
public class LongAudioEvent {
    private final boolean value;

    public LongAudioEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
