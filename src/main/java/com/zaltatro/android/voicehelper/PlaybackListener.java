package com.zaltatro.android.voicehelper;

/** Told when a spoken answer of the voice helper has played to its end or was stopped. */
public interface PlaybackListener {
    void onPlaybackCompleted();

    void onPlaybackStopped();
}
