package com.zaltatro.android.app.eq.audiopolicy;

/**
 * What the audio policy of a song allows: {@link #DEFAULT} (no policy known) leaves the effects
 * free; a restricted policy keeps the sound effects (DJ, flash, EQ) off for that song.
 */
public class PolicyData {

    public static final PolicyData DEFAULT = new PolicyData(false);

    public final boolean effectDisabled;

    public PolicyData(boolean effectDisabled) {
        this.effectDisabled = effectDisabled;
    }
}
