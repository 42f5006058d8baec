package com.zaltatro.framework.service.util;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Follows the main player in the UI process, as PlaybackObserverManager hands it the playback
 * service's play-state and song broadcasts: onPlay when a song starts playing (a new song or a
 * resume), onStop when it stops playing.
 */
public abstract class PlaybackListener {

    private boolean playing;
    private KGMusicWrapper lastPlayed;

    /** Called with the player's state after each broadcast; fires a callback only on a change. */
    void onStateChanged(boolean isPlaying, KGMusicWrapper current) {
        if (isPlaying) {
            if (!playing || current != lastPlayed) {
                playing = true;
                lastPlayed = current;
                onPlay(current);
            }
        } else if (playing) {
            playing = false;
            onStop(current != null ? current : lastPlayed);
        }
    }

    protected void onPlay(KGMusicWrapper music) {
    }

    protected void onStop(KGMusicWrapper music) {
    }
}
