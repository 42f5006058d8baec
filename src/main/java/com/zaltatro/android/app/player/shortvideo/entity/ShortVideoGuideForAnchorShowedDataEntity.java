package com.zaltatro.android.app.player.shortvideo.entity;

/**
 * How often the player's banner that leads anchors to short videos was shown (allTimes) and when
 * last (lastTime, ms), as it is kept in the settings as JSON. It shows at most
 * {@link #MAX_SHOWED_ALL_TIMES} times, at least {@link #MAX_DAY} days apart; both come from the
 * short video settings.
 */
public class ShortVideoGuideForAnchorShowedDataEntity {

    public static int MAX_SHOWED_ALL_TIMES = 3;
    public static int MAX_DAY = 3;

    private int allTimes;
    private long lastTime;

    public int getAllTimes() {
        return allTimes;
    }

    public void setAllTimes(int allTimes) {
        this.allTimes = allTimes;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /** The banner was shown as often as it may be. */
    public boolean hasShowedMaxAllTimes() {
        return allTimes >= MAX_SHOWED_ALL_TIMES;
    }

    @Override
    public String toString() {
        return "{allTimes=" + allTimes + ", lastTime=" + lastTime + "}";
    }
}
