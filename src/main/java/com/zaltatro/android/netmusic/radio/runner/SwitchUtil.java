package com.zaltatro.android.netmusic.radio.runner;

/**
 * The run switches: run mode (the player follows a run) and bpm mode (the songs follow the
 * runner's pace, RunnerRadio's mode MODE_BPM).
 */
public class SwitchUtil {

    public static final int MODE_BPM = 1;

    public static boolean isRunModeOn() {
        return RunnerManager.isRunnerMode() || RunnerRadio.isRunMode();
    }

    public static boolean isBpmModeOn() {
        return isRunModeOn() && RunnerRadio.getInstance().getMode() == MODE_BPM;
    }
}
