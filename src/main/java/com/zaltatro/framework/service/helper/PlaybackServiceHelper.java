package com.zaltatro.framework.service.helper;

/**
 * The playback service's helpers (ClientHelper, PlaybackListener) live in this package; the calls
 * that reach the service go through PlaybackServiceUtil.
 */
public final class PlaybackServiceHelper {

    private PlaybackServiceHelper() {
    }
}
