package com.zaltatro.android.app.player.runmode;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Hands out the run mode queue as a whole.
 */
public class RunModeQueueManager {

    private static final RunModeQueueManager INSTANCE = new RunModeQueueManager();

    public static RunModeQueueManager getInstance() {
        return INSTANCE;
    }

    public KGMusicWrapper[] getQueue() {
        return RunModeQueue.getInstance().getAll();
    }
}
