package com.zaltatro.android.netmusic.radio.runner;

public class DiscoveryTagHelper {
    /** The runner pages follow the player only while running or on the runner radio. */
    public static boolean isEnabled() {
        return RunnerManager.isRunnerMode() || RunnerManager.isRadioMode();
    }
}
