package com.zaltatro.android.netmusic.discovery.advertise.entity;

/** One ad that the ad service placed below a list (its id names it in the ad statistics). */
public class DiscoveryAdItem {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
