package com.zaltatro.android.netmusic.radio.runner;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The runner radio's session as the player sees it: its state (RunnerRadio's status, or
 * STATE_STOPPED once the radio has been stopped) and the clearing of a finished session.
 */
public class RunnerRadioHelper {

    public static final int STATE_STOPPED = 3;

    private static volatile boolean stopped;

    public static void setStopped(boolean isStopped) {
        stopped = isStopped;
    }

    public static int getCurrentState() {
        return stopped ? STATE_STOPPED : RunnerRadio.getInstance().getStatus();
    }

    /** Ends the run and forgets it. */
    public static void clearSession() {
        RunnerRadio.stop();
        RunnerRadio.reset();
        RunLocationManager.getInstance(KGCommonApplication.getContext()).reset();
    }
}
