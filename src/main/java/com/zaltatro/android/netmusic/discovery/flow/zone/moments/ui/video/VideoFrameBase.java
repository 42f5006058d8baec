package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

/** What a page hears of its list video frame's player: shown and hidden, the play and pause taps, and its state changes. */
public final class VideoFrameBase {

    private VideoFrameBase() {
    }

    public interface Callback {
        /** The player layer came up over the list. */
        void onPlayerShow();

        /** The player layer went away. */
        void onPlayerHide();

        /** The user tapped the playing video to pause it. */
        void onPauseClick();

        /** The user tapped the video to play it. */
        void onPlayClick();

        /** The frame's state changed from oldState to newState (see VideoFrame.setFrameState). */
        void onStateChanged(int oldState, int newState);
    }
}
