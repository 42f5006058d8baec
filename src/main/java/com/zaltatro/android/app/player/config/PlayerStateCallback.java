package com.zaltatro.android.app.player.config;

/** Callbacks of the player page's state queries. */
public class PlayerStateCallback {

    private PlayerStateCallback() {
    }

    /** Told the content mode the player plays in, by name ("Normal", "Radio", "KuqunMode" ...). */
    public interface OnModeCallback {
        void onMode(String mode);
    }
}
