package com.zaltatro.android.app.player.shortvideo.config;

import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** The player page's short-video switches, from the cloud config. */
public class ShortVideoConfig {

    /** The cloud switch of the contribute button's guide; on unless the config turns it off. */
    private static final ConfigKey CONTRIBUTE_GUIDE_ENABLED = new ConfigKey("contribute_guide_enabled");

    private ShortVideoConfig() {
    }

    public static boolean isShowContributeGuide() {
        return ConfigManager.getInstance().getBoolean(CONTRIBUTE_GUIDE_ENABLED, true);
    }

    /** True when this device and the config allow the player's short-video mode, so its player may run. */
    public static boolean isPlayerReady() {
        return SvModeUtils.isSupportSvMode();
    }
}
