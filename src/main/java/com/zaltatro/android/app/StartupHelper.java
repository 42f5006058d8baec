package com.zaltatro.android.app;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Tells the main screen once that the playback service is there: when the screen's start-up has
 * run ({@link #start}) and the service is initialized, whichever of the two comes last.
 */
public class StartupHelper {
    private final FrameworkActivity activity;
    private boolean started;
    private boolean serviceReady;
    private boolean dispatched;

    public StartupHelper(FrameworkActivity activity) {
        this.activity = activity;
    }

    /** The screen's start-up has run; the service may already be initialized. */
    public void start() {
        started = true;
        if (PlaybackServiceUtil.isInitialized()) {
            serviceReady = true;
        }
        dispatch();
    }

    /** The playback service has announced that it is initialized. */
    public void onServiceInitialized() {
        serviceReady = true;
        dispatch();
    }

    private void dispatch() {
        if (started && serviceReady && !dispatched && !activity.isFinishing()) {
            dispatched = true;
            activity.onPlaybackServiceBound();
        }
    }
}
