package com.zaltatro.android.app.player.settings;

/** The play modes the player page follows ("Normal", "Radio", "KuqunMode" ...). */
public class PlayModes {
    private PlayModes() {
    }

    /** Told the content mode the player plays in, by name. */
    public interface OnModeResultListener {
        void onResult(String mode);
    }
}
