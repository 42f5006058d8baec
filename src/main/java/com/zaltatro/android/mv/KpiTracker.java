package com.zaltatro.android.mv;

import android.os.SystemClock;

/**
 * The play KPIs of the MV on the MV page: how long the MV took from being set to playing (load
 * time) and how long it played. The page also hands over the screen mode and the progress it
 * records on a switch of screen mode or of MV.
 */
public class KpiTracker {
    private long setAt = SystemClock.elapsedRealtime();
    private long playingSince;
    private long loadTime;
    private long playTime;
    private boolean fullScreen;
    private int lastProgress;

    /** A new MV is set, shown in full screen or not: the load time counts from now. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        setAt = SystemClock.elapsedRealtime();
        playingSince = 0;
        loadTime = 0;
        playTime = 0;
    }

    /** The MV started playing: the first start ends the load time. */
    public void onPlayStarted(boolean fullScreen) {
        this.fullScreen = fullScreen;
        long now = SystemClock.elapsedRealtime();
        if (loadTime == 0) {
            loadTime = now - setAt;
        }
        if (playingSince == 0) {
            playingSince = now;
        }
    }

    /** Playback stopped at the position: the time since the start counts as played. */
    public void onStop(int position) {
        lastProgress = position;
        if (playingSince > 0) {
            playTime += SystemClock.elapsedRealtime() - playingSince;
            playingSince = 0;
        }
    }

    /** The MV played to its end; the engine's played time is the play time. */
    public void onPlayComplete(long playedTime) {
        playingSince = 0;
        playTime = Math.max(playTime, playedTime);
    }

    public void record(int progress) {
        lastProgress = progress;
    }

    public void setPlayProgress(int progress) {
        lastProgress = progress;
    }

    public void recordPlayPosition(int progress) {
        lastProgress = progress;
    }

    public long getLoadTime() {
        return loadTime;
    }

    /** The time played, the running stretch included. */
    public long getPlayTime() {
        return playingSince > 0 ? playTime + SystemClock.elapsedRealtime() - playingSince : playTime;
    }
}
