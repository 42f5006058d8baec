package com.zaltatro.common.widget.loading;

/** How long a loading view waits (seconds) before it shows that the loading is slow. */
public class TimeSpec {

    private final int seconds;

    public TimeSpec(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    /** The wait in seconds of a time level; a level under one second counts as the default. */
    public static int getPrimaryTime(int level) {
        return level > 0 ? level : LoadingManager.getInstance().getDefaultTime();
    }
}
