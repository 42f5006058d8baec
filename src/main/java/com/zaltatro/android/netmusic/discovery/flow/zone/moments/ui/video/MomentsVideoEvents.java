package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

/**
 * What a page hears from its list video frame: full screen in and out, the video's size, and the
 * start and end of each play.
 */
public interface MomentsVideoEvents {

    interface Callback {
        void onEnterFullScreen();

        void onExitFullScreen();

        void onVideoSizeChanged(int w, int h);

        void onPlayStart();

        /** The video played to its end or was stopped. */
        void onPlayEnd();
    }
}
