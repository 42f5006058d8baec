package com.zaltatro.android.app.player.runmode;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/** The songs played during the current run, in play order, for the run's result page. */
public class RunModePlayRecorder {
    private static final RunModePlayRecorder INSTANCE = new RunModePlayRecorder();

    private final List<KGMusicWrapper> played = new ArrayList<>();

    public static RunModePlayRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(KGMusicWrapper wrapper) {
        if (wrapper != null) {
            played.add(wrapper);
        }
    }
}
