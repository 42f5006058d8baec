package com.zaltatro.fanxing.shortvideo.config;

import com.zaltatro.fanxing.SystemConfig;

/**
 * Whether short-video lists show a video's animated (gif) cover instead of its still one: a switch
 * of the live service's config, on unless the config turns it off.
 */
public final class SvGifConfig {

    private SvGifConfig() {
    }

    public static boolean isGifEnabled() {
        return SystemConfig.getInt("svGifCoverEnable", 1) == 1;
    }
}
