package com.zaltatro.android.cpm.core;

/** Stand-in of the CPM (paid pop-up ad) helpers: ad services are not rebuilt (see {@link CpmManager}). */
public final class CpmHelper {

    private CpmHelper() {
    }
}
