/*
 * Callback contract for playback progress, end of playback and each loop restart.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core;

public interface AnimationListener2 {
    void onProgress(int frame, double percent);
    void onEnd();
    void onRepeat();
}
