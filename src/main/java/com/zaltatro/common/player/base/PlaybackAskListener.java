package com.zaltatro.common.player.base;

/**
 * What a player is asked to do when another player takes the output: stop (pause), or lower its
 * volume for a while and raise it again.
 */
public interface PlaybackAskListener {
    void askStop();

    void askPauseVolume();

    void askResumeVolume();
}
