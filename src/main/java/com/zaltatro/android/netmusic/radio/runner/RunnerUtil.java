package com.zaltatro.android.netmusic.radio.runner;

public class RunnerUtil {
    /** Songs played while running are recorded for the run's result. */
    public static boolean isRunModeEnabled() {
        return RunnerManager.isRunnerMode();
    }

    public static boolean isRunnerRadioActive() {
        return RunnerRadioManager.isPlaying();
    }
}
