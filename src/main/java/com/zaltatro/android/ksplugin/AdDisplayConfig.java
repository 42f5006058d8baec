package com.zaltatro.android.ksplugin;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * The app config's global switch that turns the ads of the pages off: a page that shows ads asks it
 * before it requests any (1 skips them; unset or 0 lets the page go on to its own checks).
 */
public final class AdDisplayConfig {

    private static final ConfigKey SKIP_ALL_ADS = new ConfigKey("listen.ad.skip_all_ads");

    private AdDisplayConfig() {
    }

    public static boolean shouldSkipAd() {
        return ConfigManager.getInstance().getInt(SKIP_ALL_ADS, 0) == 1;
    }
}
