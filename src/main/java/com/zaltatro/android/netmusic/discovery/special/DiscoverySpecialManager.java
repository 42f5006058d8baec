package com.zaltatro.android.netmusic.discovery.special;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * The playlist lists of the discovery pages: whether their rows offer the more-actions menu
 * (play next, collect, share ...). On unless the server's config turns it off.
 */
public class DiscoverySpecialManager {

    private static final ConfigKey MENU_ENABLED = new ConfigKey("listen.special.item_menu_enabled");

    private static final DiscoverySpecialManager INSTANCE = new DiscoverySpecialManager();

    public static DiscoverySpecialManager getInstance() {
        return INSTANCE;
    }

    /** Whether a playlist row shows its menu button. */
    public boolean isEnabled() {
        return ConfigManager.getInstance().getInt(MENU_ENABLED, 1) == 1;
    }
}
