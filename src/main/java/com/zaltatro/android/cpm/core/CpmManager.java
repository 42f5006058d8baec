package com.zaltatro.android.cpm.core;

/**
 * Stand-in of the CPM (paid pop-up ad) core: ad services are not rebuilt. The main screen's
 * pop-up ad runs through CommonCpmPresenter; this core holds nothing of its own.
 */
public final class CpmManager {

    private CpmManager() {
    }
}
