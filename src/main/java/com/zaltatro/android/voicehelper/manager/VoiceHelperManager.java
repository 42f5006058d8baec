package com.zaltatro.android.voicehelper.manager;

/**
 * Process-wide state of the voice helper: whether a voice session is open. VoiceDialogManager
 * marks it when it opens a session and clears it when it dismisses one; pages that must not
 * start their own audio while the user talks to the helper (the player's Soclip background) ask
 * it first.
 */
public class VoiceHelperManager {

    private static volatile boolean active;

    private VoiceHelperManager() {
    }

    /** True from the start of a voice session until it is dismissed. */
    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
