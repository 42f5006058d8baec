package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

/** A feed's video player view that tells a listener how its play goes. */
public interface BasePlayerView {

    /** Hears a player view's play: progress, start (or resume), failure, pause and end. */
    interface PlayerListener {
        void onProgress(int currentPosition, int currentBufferdPercent);

        void onPlay();

        void onError();

        void onPause();

        void onComplete();
    }

    void setPlayerListener(PlayerListener listener);
}
