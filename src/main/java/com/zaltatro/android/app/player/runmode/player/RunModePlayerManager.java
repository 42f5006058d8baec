package com.zaltatro.android.app.player.runmode.player;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Run mode as the pages see it: the playback service runs the runner radio and keeps the run; a
 * pause of the run holds the runner radio.
 */
public class RunModePlayerManager {
    private static volatile boolean runPaused;

    /** The service is in run mode. */
    public static boolean isRuningMode() {
        return PlaybackServiceUtil.isRuningMode();
    }

    /** The runner radio is playing for a run. */
    public static boolean isRunnerRunning() {
        return PlaybackServiceUtil.isRunnerRunning();
    }

    public static boolean isRunPaused() {
        return runPaused;
    }

    public static void setRunPaused(boolean paused) {
        runPaused = paused;
        PlaybackServiceUtil.setPauseRun(paused);
    }
}
