package com.zaltatro.android.app.event;

/** Asks the main screen to sync the music-fee state (paid songs, VIP) with the server. */
public class MusicFeesSyncEvent {

    private final boolean fees;
    private final boolean vip;

    public MusicFeesSyncEvent(boolean fees, boolean vip) {
        this.fees = fees;
        this.vip = vip;
    }

    public boolean isFees() {
        return fees;
    }

    public boolean isVip() {
        return vip;
    }
}
