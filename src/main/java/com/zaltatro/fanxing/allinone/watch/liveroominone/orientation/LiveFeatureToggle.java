package com.zaltatro.fanxing.allinone.watch.liveroominone.orientation;

import android.media.MediaFormat;

import com.zaltatro.fanxing.allinone.base.common.utils.CodecChecker;

/**
 * Whether the live player decodes in hardware. The stream settings hand this switch to the player
 * (its hardware-decode flag); it is on when the device has an AVC decoder that takes a 720p live
 * picture. The answer is looked up once and kept for the process.
 */
public class LiveFeatureToggle {
    private static final int LIVE_WIDTH = 1280;
    private static final int LIVE_HEIGHT = 720;

    private static Boolean enabled;

    public static synchronized boolean isEnabled() {
        if (enabled == null) {
            enabled = CodecChecker.isVideoSizeSupported(MediaFormat.MIMETYPE_VIDEO_AVC, false, LIVE_WIDTH, LIVE_HEIGHT);
        }
        return enabled;
    }
}
