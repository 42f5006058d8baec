package com.zaltatro.android.netmusic.discovery.advertise.entity;

import java.util.ArrayList;
import java.util.List;

/** The ad service's answer for a list: its own ads, else the slots left to an ad network; both may be empty. */
public class DiscoveryAdResult {
    private final List<DiscoveryAdItem> adItems = new ArrayList<>();
    private final List<DiscoveryAdSlot> adSlots = new ArrayList<>();

    public List<DiscoveryAdItem> getAdItems() {
        return adItems;
    }

    public List<DiscoveryAdSlot> getAdSlots() {
        return adSlots;
    }
}
