package com.zaltatro.android.voicehelper.state;

/** Whether the voice helper is listening or speaking, so that pages hold back their own refreshes meanwhile. */
public final class VoiceHelperState {
    private static volatile boolean active;

    private VoiceHelperState() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
