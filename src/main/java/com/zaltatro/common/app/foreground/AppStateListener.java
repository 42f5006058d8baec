package com.zaltatro.common.app.foreground;

/** What is told when the app comes to the front or goes behind (AppForegroundMonitor). */
public interface AppStateListener {

    interface Callback {
        /** huaweiResume: the return came from the system's own resume of the app. */
        void onBringToFront(boolean huaweiResume);

        void onThrowToBehind(boolean huaweiPause);
    }
}
