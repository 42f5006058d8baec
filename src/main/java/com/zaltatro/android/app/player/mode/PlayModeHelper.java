package com.zaltatro.android.app.player.mode;

/** The player page's handling of the content mode it plays in. */
public class PlayModeHelper {

    private PlayModeHelper() {
    }

    /** Told the content mode the player plays in, by name ("Normal", "Radio", "KuqunMode" ...). */
    public interface ModeListener {
        void onModeChanged(String modeName);
    }
}
