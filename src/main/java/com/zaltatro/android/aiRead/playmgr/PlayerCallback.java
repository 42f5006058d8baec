package com.zaltatro.android.aiRead.playmgr;

import com.zaltatro.framework.service.util.PlaybackInfo;

/**
 * Events of the AI reading pages' player (try-listens and read-aloud): each names the player whose
 * playback it is, which may be null.
 */
public interface PlayerCallback {
    void onPrepared(PlaybackInfo track);

    void onPlay(PlaybackInfo track);

    void onPause(PlaybackInfo track);

    void onStop(PlaybackInfo track);

    void onCompletion(PlaybackInfo track);

    void onError(PlaybackInfo track, int what, int extra);

    /** The player's source was replaced; what is the session token and extra the position. */
    void onDataSourceChange(PlaybackInfo track, int what, int extra);
}
