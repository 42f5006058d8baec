package com.zaltatro.framework.service.util;

/**
 * Reads the sound-effect mode that the player keeps: 0 is no effect, a positive mode is an effect
 * that plays now, a negative one an effect chosen but paused. While an effect plays, the queue
 * plays in order (PlayerManager saves the user's play mode and restores it afterwards).
 */
public final class AudioEffectModeUtil {
    public static final int MODE_NONE = 0;

    private AudioEffectModeUtil() {
    }

    public static boolean isEnabled(int mode) {
        return mode != MODE_NONE;
    }

    public static boolean isActive(int mode) {
        return mode > MODE_NONE;
    }

    /** True when the mode starts or stops an effect, the only change that touches the play mode. */
    public static boolean isChanged(int oldMode, int newMode) {
        return isActive(oldMode) != isActive(newMode);
    }
}
