package com.zaltatro.android.app.player.run;

/** The player's run state as the settings keep it. */
public class RunModeHelper {
    public enum Mode {
        Normal, Run
    }
}
