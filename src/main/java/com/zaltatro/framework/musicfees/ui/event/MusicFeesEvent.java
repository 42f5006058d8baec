package com.zaltatro.framework.musicfees.ui.event;

/**
 * Posted on the EventBus when a fee video ad closes: whether the page was closed on destroy (true)
 * or finished itself after the video (false), how long the video was watched, and whether the
 * reward was earned.
 */
public class MusicFeesEvent {

    private final boolean onDestroy;
    private final long watchDuration;
    private final boolean rewarded;

    public MusicFeesEvent(boolean onDestroy, long watchDuration, boolean rewarded) {
        this.onDestroy = onDestroy;
        this.watchDuration = watchDuration;
        this.rewarded = rewarded;
    }

    public boolean isOnDestroy() {
        return onDestroy;
    }

    public long getWatchDuration() {
        return watchDuration;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
