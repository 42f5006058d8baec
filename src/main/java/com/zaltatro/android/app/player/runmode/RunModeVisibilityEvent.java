package com.zaltatro.android.app.player.runmode;

/** The run mode's views were shown (true) or hidden. */
public class RunModeVisibilityEvent {
    private final boolean runMode;

    public RunModeVisibilityEvent(boolean runMode) {
        this.runMode = runMode;
    }

    public boolean isRunMode() {
        return runMode;
    }
}
