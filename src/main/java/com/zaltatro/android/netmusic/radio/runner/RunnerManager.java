package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;

import com.zaltatro.framework.service.entity.RunMaplocation;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * State of the running feature: whether the player is in running mode or plays the runner radio,
 * whether the runner radio has a next song, and the runner's last map location.
 */
public class RunnerManager {
    private static volatile RunnerManager instance;

    private volatile boolean hasNext = true;
    private volatile RunMaplocation location;

    public static RunnerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RunnerManager.class) {
                if (instance == null) {
                    instance = new RunnerManager();
                }
            }
        }
        return instance;
    }

    /** The player is in running mode. */
    public static boolean isRunnerMode() {
        return PlaybackServiceUtil.isRuningMode();
    }

    /** The runner radio is playing. */
    public static boolean isRadioMode() {
        return PlaybackServiceUtil.isRunnerRunning();
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void setLocation(RunMaplocation location) {
        this.location = location;
    }

    public RunMaplocation getLocation() {
        return location;
    }
}
