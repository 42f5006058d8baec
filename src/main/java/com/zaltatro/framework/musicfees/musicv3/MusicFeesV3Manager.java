package com.zaltatro.framework.musicfees.musicv3;

import de.greenrobot.event.EventBus;

/**
 * Keeps the fee state of the playing song as the MusicFeeEvents tell it (its fee status, and
 * whether only its listen part plays), from init() until clear().
 */
public class MusicFeesV3Manager {

    private static final MusicFeesV3Manager instance = new MusicFeesV3Manager();

    private volatile int feeStatus;
    private volatile boolean listenPart;

    public static MusicFeesV3Manager getInstance() {
        return instance;
    }

    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onEvent(MusicFeeEvent event) {
        feeStatus = event.getFeeStatus();
        listenPart = event.isShowListenPart();
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    /** The playing song's fee tag, as the web pages read it: its fee status. */
    public int getTag() {
        return feeStatus;
    }

    public boolean isListenPart() {
        return listenPart;
    }

    public void clear() {
        EventBus.getDefault().unregister(this);
        feeStatus = 0;
        listenPart = false;
    }
}
