package com.zaltatro.framework.audioad.config;

import com.zaltatro.framework.audioad.util.AudioAdConfig;

/** The audio-ad request settings, read from the online fee config (AudioAdConfig's switches). */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /** Ads are requested: the online switch allows audio ads and the main switch is not off. */
    public boolean isRequestAd() {
        return AudioAdConfig.isAudioAdEnabled() && !AudioAdConfig.isAdDisabledByConfig();
    }

    /** The least time in ms between two ad requests. */
    public long getRequestInterval() {
        return AudioAdConfig.getAdIntervalMillis();
    }
}
