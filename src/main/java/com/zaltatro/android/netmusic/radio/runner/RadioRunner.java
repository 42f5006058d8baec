package com.zaltatro.android.netmusic.radio.runner;

/** Radio mode of the runner: its queue is the radio's and is not saved as the user's queue. */
public class RadioRunner {
    public static boolean isRadioMode() {
        return RunnerManager.isRadioMode();
    }
}
