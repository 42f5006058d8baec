package com.zaltatro.android.app.crossplatform;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends this phone's media volume to the other end once the user has stopped changing it: each
 * change (re)starts a short wait, and only the last change of a run is sent.
 */
class VolumeSettingSender {
    private static final long DELAY_MS = 500;

    interface IRequestor {
        void requestVolumeSettingChange();
    }

    private final IRequestor requestor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable send = new Runnable() {
        @Override
        public void run() {
            requestor.requestVolumeSettingChange();
        }
    };

    VolumeSettingSender(IRequestor requestor) {
        this.requestor = requestor;
    }

    void scheduleVolume() {
        handler.removeCallbacks(send);
        handler.postDelayed(send, DELAY_MS);
    }

    void release() {
        handler.removeCallbacks(send);
    }
}
