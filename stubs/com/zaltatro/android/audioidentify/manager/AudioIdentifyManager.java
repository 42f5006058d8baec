// Stand-in for the audio recognition engine's session manager (a device/engine that can't be had): it keeps whether listening is paused.
package com.zaltatro.android.audioidentify.manager;

/** The recognition session that pages pause while they are hidden and resume when they show again. */
public class AudioIdentifyManager {

    private static final AudioIdentifyManager INSTANCE = new AudioIdentifyManager();

    private volatile boolean paused;

    public static AudioIdentifyManager getInstance() {
        return INSTANCE;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
