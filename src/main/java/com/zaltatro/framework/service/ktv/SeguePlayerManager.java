package com.zaltatro.framework.service.ktv;

import com.zaltatro.ktv.android.common.helper.KtvLogger;

public class SeguePlayerManager extends KtvBasePlayerManager {
    private static volatile SeguePlayerManager instance;
    private final String tag;

    private SeguePlayerManager() {
        this.tag = "SeguePlayerManager: " + hashCode();
    }

    /**
     * Double-checked locking; instance is volatile so other threads see a fully built object.
     */
    public static SeguePlayerManager getInstance() {
        if (instance == null) {
            synchronized (SeguePlayerManager.class) {
                if (instance == null) {
                    instance = new SeguePlayerManager();
                    KtvLogger.debug("SeguePlayerManager", "getInstance =" + instance.hashCode());
                }
            }
        }
        return instance;
    }

    /** The player's status (KGPlayer.STATUS_*: 5 playing, 8 completed), as the segue screen reads it. */
    public int getCount() {
        return getPlayStatus();
    }

    /** Starts the queued source once the screen confirms it. */
    public void confirm() {
        startPlay();
    }

    /** Ends the segue session: the player and this singleton are let go. */
    public void finish() {
        release();
    }

    public long getPosition() {
        return getCurrentPosition();
    }

    /** The KTV volume (0..100) of the player. */
    public int setPlayVolume(int volume) {
        return setKtvVolume(volume);
    }

    /** The audio stream that the player plays on. */
    public void setRouting(int routing) {
        setStreamType(routing);
    }

    /**
     * Clears the singleton only when it is this object, so the next getInstance builds a new one.
     */
    @Override
    public void release() {
        super.release();
        if (instance != null && instance == this) {
            instance = null;
        }
    }
}
