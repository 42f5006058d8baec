/*
 * Declares the two click events, content and close, that the animation view reports.
 */
package com.zaltatro.android.app.minigame.animation;

public interface AnimationCallback {
    void onContentClick();
    void onCloseClick();
}
