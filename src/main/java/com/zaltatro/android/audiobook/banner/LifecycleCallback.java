package com.zaltatro.android.audiobook.banner;

/**
 * A banner that follows its screen: it runs (turns its pages) while the screen is shown, stops while it is hidden
 * and lets go of its pages when the screen goes away.
 */
public interface LifecycleCallback {
    void startRunning();

    void stopRunning();

    void destroy();
}
