package com.zaltatro.android.app;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Joins the main screen to the playback service's data while the screen lives: {@link #connect()}
 * when the screen is made, {@link #release()} when it goes.
 */
public class MediaDataHelper {

    private boolean connected;

    public void connect() {
        if (!connected) {
            PlaybackServiceUtil.bindPlaybackService();
            connected = true;
        }
    }

    public void release() {
        if (connected) {
            PlaybackServiceUtil.unbindPlaybackService();
            connected = false;
        }
    }
}
