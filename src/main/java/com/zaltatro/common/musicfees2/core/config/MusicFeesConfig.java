package com.zaltatro.common.musicfees2.core.config;

/**
 * How the fee pages run. enabled holds the buy page's first load back until the wallet's
 * parameter can go with it; it is off unless the fee settings turn it on.
 */
public final class MusicFeesConfig {

    public static volatile boolean enabled = false;

    private MusicFeesConfig() {
    }
}
