package com.zaltatro.common.player.base;

/** Told when group listening starts or stops playing in the background. */
public interface OnKuqunBackgroundPlayingListener {
    void onBackgroundPlaying(boolean playing);
}
