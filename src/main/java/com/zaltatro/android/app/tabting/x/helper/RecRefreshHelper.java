package com.zaltatro.android.app.tabting.x.helper;

import android.os.SystemClock;

/**
 * Keeps when the user last refreshed the listen tab's recommendations by hand (the header's
 * reset-and-refresh), in elapsed real time, so an automatic refresh can tell how long ago it was.
 */
public class RecRefreshHelper {

    private static final RecRefreshHelper INSTANCE = new RecRefreshHelper();

    private long lastManualRefreshTime;

    public static RecRefreshHelper getInstance() {
        return INSTANCE;
    }

    public void onManualRefresh() {
        lastManualRefreshTime = SystemClock.elapsedRealtime();
    }

    public long getLastManualRefreshTime() {
        return lastManualRefreshTime;
    }
}
