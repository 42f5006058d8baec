package com.zaltatro.android.advertise.data;

/**
 * Stand-in for the loader of the ad positions' configuration: ad services are not rebuilt, so there
 * is no configuration to load and no ad position is on.
 */
public class AdConfigLoader {

    public static void load() {
    }
}
