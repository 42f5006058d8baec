package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

/**
 * A player that asks, before it starts playing an animation it has loaded, whether it may go on
 * (the MP4 player waits until its listener says so).
 */
public interface PreloadingPlayer extends AnimationPlayer {

    /** Asked once the animation is loaded: true lets it play now. */
    interface PreloadListener {
        boolean load();
    }

    void setPreloadListener(PreloadListener preloadListener);

    /** Whether a loaded animation may play now; while false it waits. */
    void setCanShow(boolean canShow);
}
