package com.zaltatro.android.aiRead.playmgr;

import com.zaltatro.framework.service.util.PlaybackInfo;

/**
 * Events of the AI reading pages' player (try-listens and read-aloud): each names the player whose
 * playback it is, which may be null.
 */
public interface PlayerCallback {
    /** The source is ready; a page that only waits for the player to be set up hears it as onInit. */
    default void onPrepared(PlaybackInfo track) {
        onInit(track);
    }

    /** The player was set up with its source (it starts playing on its own). */
    default void onInit(PlaybackInfo track) {
    }

    void onPlay(PlaybackInfo track);

    void onPause(PlaybackInfo track);

    /** Playback stopped; a page that doesn't tell a stop from a pause hears it as onPause. */
    default void onStop(PlaybackInfo track) {
        onPause(track);
    }

    void onCompletion(PlaybackInfo track);

    void onError(PlaybackInfo track, int what, int extra);

    /** The player's source was replaced; what is the session token and extra the position. */
    void onDataSourceChange(PlaybackInfo track, int what, int extra);

    /** A seek finished. */
    default void onSeekComplete(PlaybackInfo track) {
    }

    /** A note from the player (buffering and the like), with its codes. */
    default void onInfo(PlaybackInfo track, int what, int extra) {
    }
}
