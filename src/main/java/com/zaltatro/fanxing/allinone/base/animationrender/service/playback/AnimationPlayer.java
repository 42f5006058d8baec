/*
 * Common contract the players here implement: start with a request, stop, mute and release.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

public interface AnimationPlayer {
    void stop();

    void start(AnimationRequest animationRequest, int i, PlaybackCallback playbackCallback);

    void setMuted(boolean z);

    void release();
}
