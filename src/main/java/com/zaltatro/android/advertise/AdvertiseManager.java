package com.zaltatro.android.advertise;

import android.content.Context;

/**
 * Stand-in for the ad manager: ad services are not rebuilt. It is set up, loaded, refreshed and
 * prefetched where the app does so, and holds no ads, so no ad shows.
 */
public class AdvertiseManager {

    private static final AdvertiseManager INSTANCE = new AdvertiseManager();

    private volatile boolean initialized;

    public static AdvertiseManager getInstance() {
        return INSTANCE;
    }

    private AdvertiseManager() {
    }

    /** Set up with the main screen. */
    public static void init(Context context) {
        INSTANCE.initialized = context != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Would load the ads of the day; no ad server is there. */
    public void load(Context context) {
    }

    /** Would refresh the ads after the splash; no ad server is there. */
    public void refresh() {
    }

    /** Would fetch the next splash ads ahead; no ad server is there. */
    public void prefetch() {
    }

    /** No ad is held. */
    public boolean hasAds() {
        return false;
    }
}
