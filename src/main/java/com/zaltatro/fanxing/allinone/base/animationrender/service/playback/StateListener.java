/*
 * Receives two boolean completion flags, which the MP4 player forwards unchanged from its
 * renderer.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

public interface StateListener {
    void onPlaybackChanged(boolean z, boolean z2);
}
