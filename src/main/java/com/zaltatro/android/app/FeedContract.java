package com.zaltatro.android.app;

/**
 * What the app's parts ask of the tracker of the app's activities (ActivityForegroundTracker):
 * whether an activity of the app is in front, and letting it go when the main screen goes.
 */
public interface FeedContract {

    /** Stops listening for the events that the tracker follows. */
    void release();

    /** An activity of the app is in front. */
    boolean isInForeground();
}
