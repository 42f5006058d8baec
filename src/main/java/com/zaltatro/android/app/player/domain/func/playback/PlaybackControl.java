package com.zaltatro.android.app.player.domain.func.playback;

/** What the player's control bar asks of playback: play or pause, the previous song, the next one. */
public interface PlaybackControl {

    void togglePlayPause();

    void playLast();

    void playNext();
}
