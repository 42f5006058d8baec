package com.zaltatro.android.netmusic.discovery.advertise.loader;

import android.content.Context;

import com.zaltatro.android.netmusic.discovery.advertise.entity.DiscoveryAdResult;

/**
 * Stand-in for the ad service, which is not part of the build: asked for the ads below a list (by
 * the list's title and its id), it answers that there are none, so the list shows no ad.
 */
public class DiscoveryAdLoader {

    public DiscoveryAdLoader(Context context) {
    }

    public DiscoveryAdResult load(String listTitle, int listId) {
        return new DiscoveryAdResult();
    }
}
