package com.zaltatro.android.netmusic.discovery.advertise.entity;

/** A place that the ad service leaves to an ad network's native ad: its advert id names it in the statistics. */
public class DiscoveryAdSlot {
    private int advertId;
    /** What kind of advert the place holds, as the exposure report names it. */
    private int advertType;

    public int getAdvertId() {
        return advertId;
    }

    public void setAdvertId(int advertId) {
        this.advertId = advertId;
    }

    public int getAdvertType() {
        return advertType;
    }

    public void setAdvertType(int advertType) {
        this.advertType = advertType;
    }
}
