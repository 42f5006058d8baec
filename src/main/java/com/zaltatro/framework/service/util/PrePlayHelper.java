package com.zaltatro.framework.service.util;

/** Whether the playing song plays its preview (its listen part) before the whole song may play. */
public class PrePlayHelper {

    private PrePlayHelper() {
    }

    public static boolean isPrePlaying() {
        return PlaybackServiceUtil.isPlayingListenPart();
    }
}
