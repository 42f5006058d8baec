package com.zaltatro.android.netmusic.discovery.advertise.entity;

/** A place that the ad service leaves to an ad network's native ad: its advert id names it in the statistics. */
public class DiscoveryAdSlot {
    private int advertId;

    public int getAdvertId() {
        return advertId;
    }

    public void setAdvertId(int advertId) {
        this.advertId = advertId;
    }
}
