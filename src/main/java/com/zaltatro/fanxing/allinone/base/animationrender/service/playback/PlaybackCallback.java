package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

/** What an animation player tells about one playback, in order: start, repeats, finishing, finish or error. */
public interface PlaybackCallback {
    void onStart();

    void onRepeat();

    /** The last frames are about to show. */
    void onFinishing();

    void onFinish();

    void onError(PlaybackException e);
}
