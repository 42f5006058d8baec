package com.zaltatro.android.netmusic.radio.runner;

/** The runner radio as the player sees it. */
public class RunnerRadioManager {
    public static boolean isPlaying() {
        return RunnerManager.isRadioMode();
    }
}
