package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

/**
 * The player events a video frame reports to its page: size, start, pause, resume and completion.
 */
public interface MomentsVideoListener {

    interface Callback {
        void onSizeChanged(int playerWidth, int playerHeight);

        void onPlayStart();

        void onPlayPause();

        void onPlayResume();

        void onPlayComplete();
    }
}
